/*
 * Lists the int status codes that the native calls in these wrappers return, with lookup from a
 * raw code back to its constant.
 */
package eu.id3.bioseal;

public enum BiosealError {
    /**
     * SUCCESS is the only code the wrappers accept. INSUFFICIENT_BUFFER is expected as the first
     * answer of a two-step read, where it means the needed size is in the length out-parameter.
     */
    SUCCESS(0),
    INSUFFICIENT_BUFFER(-1),
    OBJECT_DOES_NOT_EXIST(-2),
    /**
     * BASE and MINIMUM are -8000 and -8999, and every other library code listed here lies between
     * them, from -8001 to -8033.
     */
    BASE(-8000),
    MINIMUM(-8999),
    INVALID_HANDLE(-8001),
    INVALID_PARAMETER(-8002),
    EXCEPTION_IN_CALLBACK(-8003),
    JAVA_EXCEPTION(-8004),
    RESOURCE_NOT_FOUND(-8005),
    MEMORY_ERROR(-8006),
    INTERNAL_ERROR(-8007),
    DOWNLOAD_ERROR(-8008),
    INVALID_INPUT_FORMAT(-8009),
    BAD_INPUT_LOTL(-8010),
    BAD_INPUT_TSL(-8011),
    BAD_INPUT_MANIFEST(-8012),
    UNSUPPORTED_AFNOR_XP_Z42_101ID(-8013),
    DECODING_FAILED(-8014),
    BIOSEAL_EXPIRED(-8015),
    INVALID_CERTIFICATION_CHAIN(-8016),
    INVALID_SIGNATURE(-8017),
    AUTHORIZED_USAGE_FAILED(-8018),
    SIGNING_CERTIFICATE_EXPIRED(-8019),
    REVOCATION_INFO_VALIDITY_PERIOD(-8020),
    DECRYPTION_ERROR(-8021),
    LANGUAGE_NOT_AVAILABLE(-8022),
    BIOSEAL_NOT_DECODED(-8023),
    NOT_SUPPORTED(-8024),
    UNABLE_TO_VERIFY_CERTIFICATE_CHAIN(-8025),
    NEED_TO_VERIFY(-8026),
    NO_SIGNATURE_FOUND(-8027),
    FUNCTION_NOT_IMPLEMENTED(-8028),
    NO_CERTIFICATE_FOUND(-8029),
    INTERNAL_SSL_ERROR(-8030),
    URL_PARSING_ERROR(-8031),
    UNSUPPORTED_DOCUMENT_ISSUING_COUNTRY(-8032),
    WRONG_PREFIX(-8033);

    private final int value;

    BiosealError(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * A raw code that is not listed throws IllegalArgumentException.
     */
    public static BiosealError fromValue(int value) {
        for (BiosealError m : values()) {
            if (m.getValue() == value)
                return m;
        }
        throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
    }

    String getMessage() {
        return nGetBiosealErrorMessage(value);
    }

    static native String nGetBiosealErrorMessage(int value);
}
