/*
 * Carries a numeric error code from the face library and fetches its text natively when asked. The
 * static block loads the native libraries before getMessage can call into them.
 */
package eu.id3.face;

/**
 * Unchecked, so callers are never forced to catch it.
 */
public class FaceException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;

	static {
		FaceNative.loadLibraries();
	}

	private int error;
		
	public FaceException() {
	}
	
	public FaceException(int error) {
		this.error = error;
	}
	
	public int getErrorCode() {
		return error;
	}
	
	/**
	 * The native library supplies the text for the stored code. The no-argument constructor leaves
	 * that code at 0.
	 */
	@Override
	public String getMessage() {
		return FaceError.nGetFaceErrorMessage(error);
	}
}
