/*
 * Unchecked exception that carries a native status code; getMessage looks up the text for that
 * code through the native error-message call each time it runs.
 */
package eu.id3.image;

public class ImageException extends RuntimeException {

	private int error;

	private static final long serialVersionUID = 1L;

	static {
    	ImageNative.loadLibraries();
    }


    public ImageException() {
    	super();
    }

    public ImageException(int error) {
    	this.error = error;
    }

    public int getErrorCode() {
    	return error;
    }

    public String getMessage() {
    	return ImageError.nGetImageErrorMessage(error);
    }
}
