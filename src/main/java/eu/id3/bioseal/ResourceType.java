package eu.id3.bioseal;

/**
 * Defines the available resource types
 */
public enum ResourceType {
    /**
     * These numbers are the raw values returned by nGetResourceType. fromValue depends on them
     * staying unchanged.
     */
    UNDEFINED(0),
    MANIFEST(1),
    CERTIFICATE(2),
    TSL(3),
    CRL(4),
    LOTL(5),
    P7S(6) ;
    
    private final int value;
    
    private ResourceType(final int value) {
        this.value = value;
    }

    /**
     * Gets the resource type value.
     */
    public int getValue() {
        return this.value ;
    }

    /**
     * Converts an integer value to the associated ResourceType.
     */
    public static ResourceType fromValue(final int value) {
        // Linear scan over the constants. An unmatched value throws IllegalArgumentException and
        // never falls back to UNDEFINED.
        for (ResourceType type: ResourceType.values()) {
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
