package eu.id3.finger;

/**
 * Specifies methods to consolidate information
 */
public enum PoolingMethod {
    /**
     * Average pooling
     */
    AVERAGE(0),
    /**
     * Maximum pooling
     */
    MAXIMUM(1);

    /**
     * Value of the enumeration
     */
    private final int value;

    /**
     * Internally used for casting from Java to native layer
     */
    PoolingMethod(int value) {
        // AVERAGE is 0 and MAXIMUM is 1; getValue() passes these codes to the native layer.
        this.value = value;
    }

    /**
     * Value of the enumeration
     */
    public int getValue() {
        return value;
    }

    /**
     * Internally used to cast native value into Java enumeration
     */
    public static PoolingMethod fromValue(int v) {
        // Any value other than 0 or 1 throws IllegalArgumentException instead of returning null.
        for (PoolingMethod t : values()) {
            if(t.getValue() == v) {
                return t; 
            }
        }
        throw new IllegalArgumentException("Unable to find the specified enum value for " + v);
    }

    /**
     * Gets the error message for the current enumeration instance
     */
    String getMessage() {
        // Sends this constant's integer value to the native message lookup.
        return PoolingMethod.nGetFingerErrorMessage(value);
    }

    /**
     * Internally called to get the error message
     */
    static native String nGetFingerErrorMessage(int errorCode);
}
