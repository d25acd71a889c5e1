/*
 * Maps each face-attack support kind to a fixed integer code and back, with getMessage passing
 * that code to a native text lookup.
 */
package eu.id3.face;

public enum FaceAttackSupport {
    NONE(0),
    ID_CARD(1),
    SCREEN(2),
    PRINT(3);

    private final int value;

    FaceAttackSupport(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans constants in declaration order, so an unmatched code such as 4 throws
     * IllegalArgumentException.
     */
    public static FaceAttackSupport fromValue(int value) {
        for (FaceAttackSupport v : values()) {
            if (v.getValue() == value) {
                return v;
            }
        }
        throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
    }

    String getMessage() {
        return nGetFaceErrorMessage(value);
    }

    static native String nGetFaceErrorMessage(int errorCode);
};
