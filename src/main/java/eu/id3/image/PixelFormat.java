/*
 * Maps pixel layouts to the integer codes native code uses. getValue returns a constant's code,
 * and fromValue searches all constants in turn. For example, fromValue(31) gives RGB_24_BITS,
 * while an unlisted code such as 35 throws IllegalArgumentException.
 */
package eu.id3.image;

/**
 * Enumerator.
 *
 * Pixel formats, each mapped to its native value.
 */
public enum PixelFormat {

	/** 0 */
	UNDEFINED(0),

	/** 10 */
	GRAYSCALE_8_BITS(10),

	/** 20 */
	GRAYSCALE_16_BITS(20),

	/** 25 */
	GRAYSCALE_FLOAT(25),

	/** 30 */
	BGR_24_BITS(30),

	/** 31 */
	RGB_24_BITS(31),

	/** 32 */
	BGRA(32),

	/** 40 */
	NV12(40),

	/** 41 */
	I420(41),

	/** 42 */
	YUY2(42),

	/** 43 */
	YV12(43);

    private final int value;

    private PixelFormat(int value) {
        this.value = value;
     }

    public int getValue() {
        return value;
    }

    public static PixelFormat fromValue(int v) {
        for (PixelFormat e : values()) {
            if (e.getValue() == v) {
                return e;
            }
        }
    throw new IllegalArgumentException("Unable to find the specified enum value for " + v);
    }

	String getMessage() {
		return nGetImageErrorMessage(value);
	}

	static native String nGetImageErrorMessage(int value);

}
