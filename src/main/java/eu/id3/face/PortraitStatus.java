package eu.id3.face;

/**
 * Status values of a portrait.
 */
public enum PortraitStatus {
	
    /**
     * These numbers are the codes exchanged with the native libraries and looked up by fromValue,
     * so renumbering breaks decoding.
     */
    UNDEFINED(0),
    UPDATED(1),
    NO_FACE_DETECTED(2),
    INCORRECT_SUBJECT_POSITION(3),
    MOVING_SUBJECT(4);

    private final int value;

    private PortraitStatus(int value) {
        this.value = value;
    }

    /**
     * Retrieves int representation of the enum value used in the native libraries.
     */
    public int getValue() {
        return value;
    }

    /**
     * Returns the enum value for the specified enum representation used in the native libraries.
     *
     * @param value The specified enum representation used in the native libraries.
     */
    public static PortraitStatus fromValue(int value) {
        // Linear scan over the five constants; a code with no match throws
        // IllegalArgumentException.
        for (PortraitStatus item : PortraitStatus.values()) {
            if (item.getValue() == value) {
                return item;
            }
        }
        throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
    }
    
    String getMessage() {
        return nGetFaceErrorMessage(this.value);
    }

    static native String nGetFaceErrorMessage(int error); 
}
