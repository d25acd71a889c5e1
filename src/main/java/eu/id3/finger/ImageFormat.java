/*
 * Lists image encodings by the integer codes the native layer uses; the codes are not contiguous,
 * for example BMP is 0 and JPEG is 2.
 */
package eu.id3.finger;

public enum ImageFormat {
	BMP(0),
	JPEG(2),
	/**
	* Portable Network Graphics
	*/
	PNG(13),
	/**
	* Tiff Image
	*/
	TIFF(18),
	/**
	* JPEG-2000 (Part 1)
	*/
	JPEG_2000(30),
	/**
	* WEBP
	*/
	WEBP(31),
	/**
	* Raw pixel format
	*/
	RAW(34);

	private final int value;

	ImageFormat(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Codes that fall in the gaps, such as 1, throw IllegalArgumentException.
	 */
	public static ImageFormat fromValue(int value) {
		for (ImageFormat e : values()) {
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
