/*
 * Maps image file formats to the integers used by native code. getValue gives a constant's number,
 * and fromValue scans every constant and throws IllegalArgumentException when none matches; for
 * example, fromValue(13) returns PNG.
 */
package eu.id3.image;

/**
 * Enumerator.
 *
 * Image file formats, each mapped to its native value.
 */
public enum ImageFormat {

	/** 0 */
	BMP(0),

	/** 2 */
	JPEG(2),

	/** 13 */
	PNG(13),

	/** 18 */
	TIFF(18),

	/** 30 */
	JPEG_2000(30),

	/** 31 */
	WEBP(31),

	/** 34 */
	RAW(34);

    private final int value;

    private ImageFormat(int value) {
        this.value = value;
     }

    public int getValue() {
        return value;
    }

    public static ImageFormat fromValue(int v) {
        for (ImageFormat e : values()) {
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
