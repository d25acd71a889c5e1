package eu.id3.image;

/**
 * Enumerator.
 *
 * This is the return code for the functions. A value of 0 always means the 
 * function succeeded. A negative value means an error occurred.
 */
public enum ImageError {

	SUCCESS( 0),
    INSUFFICIENT_BUFFER(-1),
    OBJECT_DOES_NOT_EXIST(-2),
    /**
     * BASE and MINIMUM bound this module's range. Every code from INVALID_HANDLE to BACKEND_ERROR
     * lies between -3000 and -3999.
     */
    BASE(-3000),
    MINIMUM(-3999),
    INVALID_HANDLE(-3001),
    INVALID_PARAMETER(-3002),
    IMAGE_SIZE_MISMATCH(-3003),
    PIXEL_FORMAT_MISMATCH(-3004),
    KEY_ALREADY_EXISTS(-3005),
    KEY_NOT_FOUND(-3006),
    INVALID_PIXEL_FORMAT(-3007),
    PYTHON_MODULE(-3008),
    FUNCTION_NOT_IMPLEMENTED(-3009),
    BACKEND_ERROR(-3010);

    private final int value;

    private ImageError(int value) {
        this.value = value;
     }

    public int getValue() {
        return value;
    }

    /**
     * Only exact matches are returned. Any other code throws IllegalArgumentException, so raw
     * codes are better read through ImageException.getErrorCode.
     */
    public static ImageError fromValue(int v) {
        for (ImageError e : values()) {
            if (e.getValue() == v) {
                return e;
            }
        }
    throw new IllegalArgumentException("Unable to find the specified enum value for " + v);
    }

	String getMessage() {
		return nGetImageErrorMessage(value);
	}

	static native String nGetImageErrorMessage(int value);

}
