package eu.id3.bioseal;

/**
 * Each constant carries an explicit integer, so reordering the declarations does not change the
 * value a constant maps to.
 */
public enum VisibilityCondition {
	    ALWAYS(0), 
	    SIGNATURE_VALIDATED(1),
	    NOT_EXPIRED(2), 
	    USER_AUTHENTICATED(3),
	    NEVER(4);
	    
	    private final int value;

	    private VisibilityCondition(int value) {
	        this.value = value;
	    }

	    /**
	     * Returns the associated VisibilityCondition value to the specified integer.
	     */
	    public static VisibilityCondition fromValue(final int value) {
	        // Linear scan over the five constants. The values are distinct, so at most one can
	        // match.
	        for (final VisibilityCondition option : VisibilityCondition.values()) {
	            if (option.getValue() == value) {
	                return option;
	            }
	        }

	        // Any integer without a matching constant throws here instead of returning null.
	        throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
	    }

	    /**
	     * Returns the integer value associated with this VisibilityCondition.
	     */
	    public int getValue() {
	        return value;
	    }
	    
	    /**
         * Retrieves the error message associated with the value of this VisibilityCondition.
         * 
         * @return The error message associated with this value or null if the code is unknown.
         */
        String getMessage() {
            // Passes this constant's integer to the native lookup. The result may be null when the
            // native side has no message for it.
            return nGetBiosealErrorMessage(value);
        }

	    /**
         * Retrieves the error message associated with specified error code.
         * 
         * @param errorCode A BioSEAL SDK error code.
         * 
         * @return The error message associated with the specified error code or null if the error code is unknown.
         */
        native static String nGetBiosealErrorMessage(int errorCode);
}
