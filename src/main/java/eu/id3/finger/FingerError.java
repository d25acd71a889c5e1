/*
 * Gives names to the int status codes that the native library returns. Wrapper classes compare
 * each status with SUCCESS's value, and FingerException keeps the raw code. fromValue maps a code
 * back to a constant, and getMessage asks the native side for its text.
 */
package eu.id3.finger;

public enum FingerError {
	
	SUCCESS(0),
	INSUFFICIENT_BUFFER(-1),
	OBJECT_DOES_NOT_EXIST(-2),
	/**
	 * Each module-specific code listed after these two lies between MINIMUM and BASE, from -2001
	 * down to -2102.
	 */
	BASE(-2000),
	MINIMUM(-2999),
	INVALID_HANDLE(-2001),
	INVALID_PARAMETER(-2002),
	INVALID_PIXEL_FORMAT(-2004),
	INVALID_TEMPLATE_FORMAT(-2005),
	INVALID_RESOLUTION(-2006),
	INVALID_MODEL_PATH(-2008),
	UNLOADED_MODEL(-2020),
	PROCESSING_UNIT_UNAVAILABLE(-2039),
	INFERENCE_BACKEND_ERROR(-2040),
	MODULE_BUSY(-2041),
	NOT_SUPPORTED_AN2K_TRANSACTION(-2042),
	INDEXER_ALREADY_INITIALIZED(-2050),
	INDEXER_ID_ALREADY_EXISTS(-2051),
	INDEXER_INVALID_TEMPLATE_DATA(-2052),
	INDEXER_FULL(-2053),
	INDEXER_ID_NOT_FOUND(-2054),
	INDEXER_INVALID_INDEX_FILE(-2055),
	TOO_MANY_MINUTIAE(-2100),
	UNALIGNED_IMAGE(-2101),
	FUNCTION_NOT_IMPLEMENTED(-2102);
	
	private final int value;
	
	FingerError(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}

	/**
	 * Linear scan over values(). The codes are all distinct, so at most one constant matches; an
	 * unknown code throws IllegalArgumentException.
	 */
	public static FingerError fromValue(int value) {
		for (FingerError element : FingerError.values()) {
			if (element.getValue() == value) {
				return element;
			}
		}
		throw new IllegalArgumentException("Unable to find the specified enum value for "+ value);
	}
	
	String getMessage() {
		return FingerError.nGetFingerErrorMessage(value);
	}
	
	static native String nGetFingerErrorMessage(int value);

}
