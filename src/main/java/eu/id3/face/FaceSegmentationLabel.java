package eu.id3.face;

/**
 * Each label carries a fixed integer. fromValue looks labels up by that integer, not by ordinal,
 * so reordering constants changes no lookup but renumbering one does.
 */
public enum FaceSegmentationLabel {
    BACKGROUND(0),
    CLOTH(1),
    NECK(2),
    SKIN(3),
    MOUTH(4),
    LIPS(5),
    NOSE(6),
    EARS(7),
    EARRING(8),
    NECKLACE(9),
    EYEBROWS(10),
    HAIR(11),
    GLASSES(12),
    EYES(13),
    HAT(14);

    // Private member to store the value
    private final int value;

    // Constructor for the enumerations
    FaceSegmentationLabel(int value) {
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
    public static FaceSegmentationLabel fromValue(int value) {
        // Scans the constants in order. An unknown value throws IllegalArgumentException instead
        // of returning null.
        for (FaceSegmentationLabel item : values()) {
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
        // Passes this item's integer value to the native message lookup.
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
