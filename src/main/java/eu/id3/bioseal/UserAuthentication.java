package eu.id3.bioseal;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * Represents the authentication of a user.
 */
public class UserAuthentication implements AutoCloseable, Serializable {

    private static final long serialVersionUID = 1L;
    
    static {
        // Loads the native libraries before any static native method of this class runs.
        BiosealNative.loadLibraries();    
    }
    
    private transient long handle;
    private transient boolean disposable;
    
    /**
     * Creates a new instance of the object with the specified handle.
     * @param handle The handle to the native object.
     * @throws BiosealException Unable to initialize the native object.
     */
    public UserAuthentication(long handle) throws BiosealException {
        // Borrowed handle. disposable stays false, so this wrapper never releases it.
        this.handle = handle;
        this.disposable = false;
    }
    
    /**
     * Creates a new instance of the object.
     * @throws BiosealException Unable to initialize the native object.
     */
    public UserAuthentication() throws BiosealException {
        this.disposable = true;
        long[] data = new long[1] ;
        
        // nInitialize writes the new handle into data[0]. A nonzero code is thrown first.
        final int code = nInitialize(data) ;
        if (code != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(code) ;
        }
        this.handle = data[0];
    }
    
    /**
     * Disposes the native object.
     */
    @Override
    public void close() {
        if (this.disposable) {
            long[] data = { this.handle };
        
            // Only owned instances reach this. The value nDispose leaves in the array replaces the
            // handle.
            nDispose(data);
            this.handle = data[0];
        }
    }
    
    /**
     * Destructor
     */
    @Override
    protected void finalize() {
        // Releases an owned native object still open at collection.
        this.close();
    }
    
    /**
     * Gets the handle of the underlying object.
     */
    public long getHandle() {
        return this.handle;
    }

    /**
     * Gets the method of the user authentication.
     * @return The method of the user authentication.
     * @throws BiosealException Unable to get the user authentication method.
     */
    public UserAuthenticationMethod getMethod() throws BiosealException {
        final int[] method = new int[1];
        final int code = nGetMethod(this.handle, method);
        if (code != BiosealError.SUCCESS.getValue()) { throw new BiosealException(code) ; }
        // A method value this enum does not list makes fromValue throw IllegalArgumentException.
        return UserAuthenticationMethod.fromValue(method[0]);
    }

    /**
     * Gets the name of the password field.
     * @return The name of the password field.
     * @throws BiosealException Unable to get the name of the password field.
     */
    public String getPasswordFieldName() throws BiosealException {

        int[] passwordFieldNameLength = new int[] { -1 } ;
        byte[] utf8bytes = null;
        // The first pass sends no buffer, so the native side reports the needed byte count through
        // the length holder.
        int code = nGetPasswordFieldName(this.handle, null, passwordFieldNameLength);

        if (code == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            utf8bytes = new byte[passwordFieldNameLength[0]] ;
            code = nGetPasswordFieldName(this.handle, utf8bytes, passwordFieldNameLength) ;
        }

        if (code != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(code) ;
        }

        // Decodes only the first reported bytes, as UTF-8.
        return new String(utf8bytes, 0, passwordFieldNameLength[0], StandardCharsets.UTF_8) ;
    }

    /**
     * Gets the URI of the hashing algorithm of the password field.
     * @return The URI of the hashing algorithm of the password field.
     * @throws BiosealException Unable to get the hashing algorithm.
     */
    public String getPasswordHashAlgorithm() throws BiosealException {

        int[] passwordHashAlgorithmLength = new int[] { -1 } ;
        byte[] utf8bytes = null;
        // Same two-pass query. Here passwordHashAlgorithmLength carries the length of the
        // algorithm URI.
        int code = nGetPasswordHashAlgorithm(this.handle, null, passwordHashAlgorithmLength);

        if (code == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            utf8bytes = new byte[passwordHashAlgorithmLength[0]] ;
            code = nGetPasswordHashAlgorithm(this.handle, utf8bytes, passwordHashAlgorithmLength) ;
        }

        if (code != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(code) ;
        }

        // Decodes the first reported bytes as UTF-8.
        return new String(utf8bytes, 0, passwordHashAlgorithmLength[0], StandardCharsets.UTF_8) ;
    }

    /**
     * Disposes the underlying object instance.
     */
    static native int nDispose(long[] handle) ;
    
    /**
     * Initializes a new instance of the object.
     */
    static native int nInitialize(long[] handle) ;

    /**
     * Gets the method of the user authentication.
     */
    static native int nGetMethod(long userAuthenticationHandle, int[] result);
    /**
     * Gets the name of the password field.
     */
    static native int nGetPasswordFieldName(long userAuthenticationHandle, byte[] result, int[] arrayLength);

    /**
     * Gets the URI of the hashing algorithm of the password field.
     */
    static native int nGetPasswordHashAlgorithm(long userAuthenticationHandle, byte[] result, int[] arrayLength);
             
}
