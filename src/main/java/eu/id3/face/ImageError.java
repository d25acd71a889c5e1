/*
 * Maps the integer codes returned by native image calls to named constants and back, and gets a
 * code's text from the native library through getMessage.
 */
package eu.id3.face;

public enum ImageError
{
	SUCCESS                  ( 0),
	INSUFFICIENT_BUFFER      (-1),
	OBJECT_DOES_NOT_EXIST    (-2),
	BASE                     (-3000),
	MINIMUM                  (-3999),
	INVALID_HANDLE           (-3001),
	INVALID_PARAMETER        (-3002),
	IMAGE_SIZE_MISMATCH      (-3003),
	PIXEL_FORMAT_MISMATCH    (-3004),
	KEY_ALREADY_EXISTS       (-3005),
	KEY_NOT_FOUND            (-3006),
	INVALID_PIXEL_FORMAT     (-3007),
	PYTHON_MODULE            (-3008),
	FUNCTION_NOT_IMPLEMENTED (-3009);

	private final int value;

	private ImageError(final int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	/**
	 * Scans every constant comparing numeric values, so -3006 yields KEY_NOT_FOUND, while an
	 * unlisted code such as -3010 throws IllegalArgumentException.
	 */
	public static ImageError fromValue(final int value)
	{
		for (ImageError e : values())
		{
			if (e.getValue() == value)
			{
				return e;
			}
		}
		throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
	}

	String getMessage()
	{
		return nGetFaceErrorMessage(value);
	}

	native static String nGetFaceErrorMessage(int imageError);

}
