package eu.id3.finger;

/**
 * Codes are grouped with gaps (10, 20, 25, 30-32, 40-43), and UNDEFINED is 0.
 */
public enum PixelFormat {
	UNDEFINED(0),
	GRAYSCALE_8_BITS(10),
	GRAYSCALE_16_BITS(20),
	GRAYSCALE_FLOAT(25),
	BGR_24_BITS(30),
	RGB_24_BITS(31),
	/**
	 * 32 bits BGRA format (8 bits per channel)
	 */
	BGRA(32),
	/**
	 * Semi-planar 4:2:0 YUV with Y plane followed by interleaved UV plane.
	 */
	NV12(40),
	/**
	 * Planar 4:2:0 YUV with Y plane, followed by Cb and Cr planes.
	 */
	I420(41),
	/**
	 * Packed 4:2:2 YUV Y0+U0+Y1+V0 (1 pixel).
	 */
	YUY2(42),
	/**
	 * Planar 4:2:0 YUV with Y plane, followed by Cr and Cb planes.
	 */
	YV12(43);

	private final int value;

	PixelFormat(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Any code outside those listed, e.g. 33, throws IllegalArgumentException.
	 */
	public static PixelFormat fromValue(int value) {
		for (PixelFormat e : values()) {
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
