/*
 * Names the numeric image file format codes used by the native library; getValue and fromValue
 * convert between constant and code.
 */
package eu.id3.face;

public enum ImageFormat
{
	BMP       ( 0),
	JPEG      ( 2),
	PNG       (13),
	TIFF      (18),
	JPEG_2000 (30),
	WEBP      (31),
	RAW       (34);

	private final int value;

	private ImageFormat(final int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	/**
	 * Codes are not contiguous, so lookup scans all constants; 1 matches nothing and throws.
	 */
	public static ImageFormat fromValue(final int value)
	{
		for (ImageFormat e : values())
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

	native static String nGetFaceErrorMessage(int imageFmt);

}
