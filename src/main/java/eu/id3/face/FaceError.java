package eu.id3.face;

/**
 * This enum is used by the error code mechanism to indicate errors that can occur during
 * the execution of a program.
 */
public enum FaceError {

    /**
     * No error has occurred.
     */
    SUCCESS(0),
    /**
     * The buffer provided by the caller of a function isn't large enough to store the result.
     * The required size is returned, so that the caller can allocate a sufficiently large
     * buffer and retry.
     */
    INSUFFICIENT_BUFFER(-1),
    /**
     * Used when a handle does not point to a valid object.
     */
    OBJECT_DOES_NOT_EXIST(-2),
    /**
     * Base value for all static error codes.
     */
    BASE(-1000),
    /**
     * Lower bound for all error code.
     */
    MINIMUM(-1999),
    /**
     * This error is returned when a handle type and its content do not match.
     */
    INVALID_HANDLE(-1001),
    /**
     * Returned by functions when a parameter is not correct.
     */
    INVALID_PARAMETER(-1002),
    /**
     * This error is returned when the pixel format of an image is not valid.
     */
    INVALID_PIXEL_FORMAT(-1004),
    /**
     * This error is returned when the format of a template is not valid.
     */
    INVALID_TEMPLATE_FORMAT(-1005),
    /**
     * This error is returned when the landmarks are not valid.
     */
    INVALID_LANDMARKS(-1006),
    /**
     * This error is returned when the iod is too small.
     */
    IOD_TOO_SMALL(-1007),
    /**
     * This error is returned when the underlying model cannot be found.
     */
    INVALID_MODEL_PATH(-1008),
    /**
     * This error is returned when the image size is not valid.
     */
    INVALID_IMAGE_SIZE(-1010),
    /**
     * This error is returned when face model has not been loaded.
     */
    UNLOADED_MODEL(-1020),
    /**
     * The inference backend returned an error.
     */
    INFERENCE_BACKEND_ERROR(-1040),
    /**
     * The requested processing unit is not available.
     */
    PROCESSING_UNIT_UNAVAILABLE(-1041),
    /**
     * The index is already initialized.
     */
    INDEXER_ALREADY_INITIALIZED(-1050),
    /**
     * The template ID already exists in the index.
     */
    INDEXER_ID_ALREADY_EXISTS(-1051),
    /**
     * The given template does not match the format of the templates in the index.
     */
    INDEXER_INVALID_TEMPLATE_DATA(-1052),
    /**
     * The maximum number of templates has been reached.
     */
    INDEXER_FULL(-1053),
    /**
     * The template ID does not exists in the index.
     */
    INDEXER_ID_NOT_FOUND(-1054),
    /**
     * The index file is invalid
     */
    INDEXER_INVALID_INDEX_FILE(-1055),
    /**
     * Function is not implemented.
     */
    FUNCTION_NOT_IMPLEMENTED(-1056);

    /**
     * Native status code; SUCCESS is 0 and every error is negative.
     */
    private final int value;

    private FaceError(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the corresponding enum error value for a given code.
     *
     * Java note: this method is used by internal calls. There is
     * no need to use it in a Java application.
     */
    public static FaceError fromValue(int value) {
        // Linear scan in declaration order. Values are unique, so order does not change the
        // result. BASE and MINIMUM are matched like any other code, so fromValue(-1000) returns
        // BASE. A code that is not listed, such as -1003, throws IllegalArgumentException.
        for (FaceError errorValue : FaceError.values()) {
            if (errorValue.getValue() == value) {
                return errorValue;
            }
        }

        throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
    }

    /**
     * The message text comes from the native library, keyed by the numeric code.
     */
    native static String nGetFaceErrorMessage(int errorValue);

    /**
     * Package-private, so only classes in eu.id3.face can read the message.
     */
    String getMessage() {
        return nGetFaceErrorMessage(value);
    }
}
