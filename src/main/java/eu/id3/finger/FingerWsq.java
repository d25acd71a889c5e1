/*
 * Static helpers that decode WSQ data from a byte array or file into a finger image and encode an
 * image back into WSQ bytes or a file. Every one delegates to a native method and raises
 * FingerException on any code other than success.
 */
package eu.id3.finger;

public class FingerWsq {
	static { FingerNative.loadLibraries(); }

	public static FingerImage decodeFromBuffer(byte[] data) throws FingerException {
		// The output image is created empty, and its handle is given to the decoder to fill.
		FingerImage image = new FingerImage();
		int code = nDecodeFromBuffer(data, image.getHandle());
		if (code != FingerError.SUCCESS.getValue()) {
			throw new FingerException(code);
		}
		return image;
	}

	public static FingerImage decodeFromFile(String fileName) throws FingerException {
		FingerImage image = new FingerImage();
		int code = nDecodeFromFile(fileName, image.getHandle());
		if (code != FingerError.SUCCESS.getValue()) {
			throw new FingerException(code);
		}
		return image;
	}

	public static byte[] encodeToBuffer(FingerImage image, float resolution) throws FingerException {
		// The first call passes null to learn the encoded length in bufferSize[0]; on
		// INSUFFICIENT_BUFFER an array of that length is allocated and the call is repeated. The
		// same resolution goes to both calls.
		int[] bufferSize = { -1 };
		int code = nEncodeToBuffer(image.getHandle(), resolution, null, bufferSize);
		byte[] data = null;
		if (code == FingerError.INSUFFICIENT_BUFFER.getValue()) {
			data = new byte[bufferSize[0]];
			code = nEncodeToBuffer(image.getHandle(), resolution, data, bufferSize);
		}
		if (code != FingerError.SUCCESS.getValue()) {
			throw new FingerException(code);
		}
		return data;
	}

	public static void encodeToFile(FingerImage image, float resolution, String fileName) throws FingerException {
		int code = nEncodeToFile(image.getHandle(), resolution, fileName);
		if (code != FingerError.SUCCESS.getValue()) {
			throw new FingerException(code);
		}
	}

	static native int nDecodeFromBuffer(byte[] data, long imageHandle);

	static native int nDecodeFromFile(String fileName, long imageHandle);

	static native int nEncodeToBuffer(long imageHandle, float resolution, byte[] buffer, int[] resultContainer);

	static native int nEncodeToFile(long imageHandle, float resolution, String fileName);
}
