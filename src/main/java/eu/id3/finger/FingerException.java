package eu.id3.finger;

/**
 * Unchecked exception that holds a native status code; getMessage fetches that code's text from
 * native code on every call.
 */
public class FingerException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;

	static {
		FingerNative.loadLibraries();
	}

	private int error;
		
	/**
	 * Leaves error at 0, which equals SUCCESS's value.
	 */
	public FingerException() {
	}
	
	public FingerException(int error) {
		this.error = error;
	}
	
	public int getErrorCode() {
		return error;
	}
	
	@Override
	public String getMessage() {
		return FingerError.nGetFingerErrorMessage(error);
	}
}
