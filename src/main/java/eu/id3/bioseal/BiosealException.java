/*
 * Unchecked exception carrying a native status code. The message is fetched from the native
 * library each time getMessage is called, which is why this class also loads the library.
 */
package eu.id3.bioseal;

public class BiosealException extends RuntimeException {
    static {
        BiosealNative.loadLibraries();
    }

    private static final long serialVersionUID = 1L;

    private int error;

    public BiosealException() {}
    public BiosealException(int error) {
        this.error = error;
    }

    public int getErrorCode() {
        return this.error;
    }

    @Override
    public String getMessage() {
        return BiosealError.nGetBiosealErrorMessage(error);
    }
}
