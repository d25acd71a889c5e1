/*
 * Maps native image error codes to constants. The image-specific codes lie between BASE (-3000)
 * and MINIMUM (-3999), for example INVALID_HANDLE at -3001, while 0, -1 and -2 carry the same
 * meanings as in the other error enums.
 */
package eu.id3.finger;

public enum ImageError {
	SUCCESS(0),
	INSUFFICIENT_BUFFER(-1),
	OBJECT_DOES_NOT_EXIST(-2),
	BASE(-3000),
	MINIMUM(-3999),
	INVALID_HANDLE(-3001),
	INVALID_PARAMETER(-3002),
	IMAGE_SIZE_MISMATCH(-3003),
	PIXEL_FORMAT_MISMATCH(-3004),
	KEY_ALREADY_EXISTS(-3005),
	KEY_NOT_FOUND(-3006),
	INVALID_PIXEL_FORMAT(-3007),
	PYTHON_MODULE(-3008),
	FUNCTION_NOT_IMPLEMENTED(-3009);

	private final int value;

	ImageError(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Scans every constant by code; a code with no constant, such as -3500, throws
	 * IllegalArgumentException.
	 */
	public static ImageError fromValue(int value) {
		for (ImageError e : values()) {
			if (e.getValue() == value)
				return e;
		}
		throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
	}

	String getMessage() {
		return nGetFingerErrorMessage(value);
	}

	static native String nGetFingerErrorMessage(int value);
}
