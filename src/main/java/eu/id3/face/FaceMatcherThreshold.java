package eu.id3.face;

/**
 * Maps named thresholds to integers that rise by 1000 per constant, from 2000 to 10000. fromValue
 * maps back by a linear scan of values() and throws IllegalArgumentException for any integer not
 * listed, such as 2500.
 */
public enum FaceMatcherThreshold {
    FMR100(2000),
    FMR1000(3000),
    FMR10000(4000),
    FMR100000(5000),
    FMR1000000(6000),
    FMR10000000(7000),
    FMR100000000(8000),
    FMR1000000000(9000),
    FMR10000000000(10000);

    private final int value;

    FaceMatcherThreshold(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static FaceMatcherThreshold fromValue(int value) {
        for (FaceMatcherThreshold e : FaceMatcherThreshold.values()) {
            if (e.getValue() == value)
                return e;
        }
        throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
    }

    String getMessage() {
        return nGetFaceErrorMessage(value);
    }

    static native String nGetFaceErrorMessage(int errorNumber);
}
