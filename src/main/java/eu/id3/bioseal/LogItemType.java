package eu.id3.bioseal;

/**
 * Specifies the log item types.
 */
public enum LogItemType {
    /**
     * These numbers are the raw values the native layer returns. fromValue depends on them staying
     * unchanged.
     */
    UNDEFINED(0),
    INFORMATION(1),
    WARNING(2),
    ERROR(3),
    DEBUG(4);
    
    private final int value;
    
    private LogItemType(final int value) {
        this.value = value;
    }

    /**
     * Gets the log item type value.
     */
    public int getValue() {
        return this.value ;
    }

    /**
     * Converts an integer value to the associated LogItemType.
     */
    public static LogItemType fromValue(final int value) {
        // Linear scan over the constants. An unmatched value throws IllegalArgumentException and
        // never falls back to UNDEFINED.
        for (LogItemType type: LogItemType.values()) {
            if (type.getValue() == value) {
                return type ;
            }
        }
        throw new IllegalArgumentException("Unable to find the specified enum value for " + value) ;
    }

    String getMessage() {
        return nGetBiosealErrorMessage(this.value) ;
    }

    /**
     * Gets the description of the specified error code.
     */
    static native String nGetBiosealErrorMessage(int error) ;
}
