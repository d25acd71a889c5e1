package eu.id3.bioseal;

/**
 * Specifies the methods used to authenticate the user during the session.
 */
public enum UserAuthenticationMethod {
    /**
     * These numbers are the raw values returned by nGetMethod. fromValue depends on them staying
     * unchanged.
     */
    UNDEFINED(0),
    PASSWORD(1),
    BIOMETRICS(2);
    
    private final int value;
    
    private UserAuthenticationMethod(final int value) {
        this.value = value;
    }

    /**
     * Gets the authentication method value.
     */
    public int getValue() {
        return this.value ;
    }

    /**
     * Converts an integer value to the associated UserAuthenticationMethod.
     */
    public static UserAuthenticationMethod fromValue(final int value) {
        // Linear scan over the three constants. An unmatched value throws IllegalArgumentException
        // and never falls back to UNDEFINED.
        for (UserAuthenticationMethod type: UserAuthenticationMethod.values()) {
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
