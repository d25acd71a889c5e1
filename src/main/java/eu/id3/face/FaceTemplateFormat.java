package eu.id3.face;

/**
 * fromValue matches the exact integer. A format code read back from the engine must equal one of
 * these constants, or an IllegalArgumentException is thrown.
 */
public enum FaceTemplateFormat {
    UNDEFINED(0x0),
    V8A(0x0000218A),
    V8B(0x0000218B),
    V9A(0x0000219A),
    V9B(0x0000219B),
    V9C(0x0000219C),
    PERIOCULAR_V2A(0x0000222A), 
    PERIOCULAR_V2B(0x0000222B);

    // Private member to store the value
    private final int value;

    // Constructor for the enumerations
    FaceTemplateFormat(int value) {
        this.value = value;
    }

    /**
     * Gets the value of the item.
     *
     * @return value of the item.
     */
    public int getValue() {
        return value;
    }

    /**
     * Returns the matching enumeration from the specified value.
     *
     * @param value enum value.
     * @return the matching enumeration.
     */
    public static FaceTemplateFormat fromValue(int value) {
        // Scans the constants in order. Lookup does not depend on declaration order.
        for (FaceTemplateFormat item : values()) {
            if (item.getValue() == value) {
                return item;
            }
        }
        throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
    }

    /**
     * Gets the message for this item.
     *
     * @return message for this item.
     */
    String getMessage() {
        // Passes this format's integer code to the native message lookup.
        return nGetFaceErrorMessage(value);
    }

    /**
     * Gets the message for the specified SDK error code.
     *
     * @param errorCode SDK error code.
     * @return message for the specified SDK error code.
     */
    static native String nGetFaceErrorMessage(int errorCode);
}
