/*
 * Names the pixel layouts by numeric code for native image calls; getValue gives the code and
 * fromValue recovers the constant.
 */
package eu.id3.face;

/**
 * Image pixels format
 */
public enum PixelFormat
{
	UNDEFINED          ( 0),
	GRAYSCALE_8_BITS   ( 10),
	GRAYSCALE_16_BITS  ( 20),
	GRAYSCALE_FLOAT    ( 25),
	BGR_24_BITS        ( 30),
	RGB_24_BITS        ( 31),
	BGRA               ( 32),
	NV12               ( 40),
	I420               ( 41),
	YUY2               ( 42),
	YV12               ( 43);

	private final int value;

	private PixelFormat(final int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	/**
	 * Codes are sparse, so lookup scans every constant; 31 yields RGB_24_BITS, while an unlisted
	 * value such as 11 throws IllegalArgumentException.
	 */
	public static PixelFormat fromValue(final int value)
	{
		for (PixelFormat e : values())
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

	native static String nGetFaceErrorMessage(int pixelFormat);

}
