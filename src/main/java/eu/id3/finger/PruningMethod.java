package eu.id3.finger;

/**
 * Specifies methods to remove data
 */
public enum PruningMethod {
    /**
     * Select pixels using a tied strategy based on Y, X priority
     */
    BY_YX(0),
    /**
     * Select by quality
     */
    BY_QUALITY(1);

    /**
     * Value of the enumeration
     */
    private final int value;

    /**
     * Internally used for casting from Java to native layer
     */
    PruningMethod(int value) {
        // BY_YX is 0 and BY_QUALITY is 1; these are the codes getValue() passes to the native
        // layer.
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
    public static PruningMethod fromValue(int v) {
        // Any value other than 0 or 1 throws IllegalArgumentException instead of returning null.
        for (PruningMethod t : values()) {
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
        return PruningMethod.nGetFingerErrorMessage(value);
    }

    /**
     * Internally called to get the error message
     */
    static native String nGetFingerErrorMessage(int errorCode);
}
