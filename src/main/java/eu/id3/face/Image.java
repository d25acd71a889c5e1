package eu.id3.face;

import java.io.Serializable;

/** Represents an image of any size and supporting any pixel format. */
public class Image implements AutoCloseable, Serializable
{
	/** Creates an empty image. */
	public Image() throws FaceException
	{
		disposable = true;
		long[] out_image = new long[1];
		// The handle comes back through a one-element array. Any nonzero status throws, leaving
		// the field at 0.
		int retval = nInitialize(out_image);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		image = out_image [0];
	}
	
	/**
 	* Internal constructor - do NOT use this constructor. 
 	* @param p_handle Native image to wrap. This constructor will not delete this image when being disposed.
 	* 
 	*/ 
	public Image (long p_handle) throws FaceException
	{
		// The wrapped handle is never released by this object. Its owner must keep it alive.
		image = p_handle;
		disposable = false;
	}
	
	/**
	 * Only owned images are disposed. The value nDispose writes back replaces the stored handle.
	 */
	public void close()
	{
		if(disposable)
		{
			long[] out_image = {image};
			nDispose(out_image);
			image = out_image [0];
		}
	}
	
	/**
	 * Releases an owned image on garbage collection if close() was not called.
	 */
	protected void finalize()
	{
		this.close();
	}
	
	/** Returns the image's native handle to use when interfacing directly with the native library. */
	public long getHandle() { return image; }
	
	static { FaceNative.loadLibraries(); }
	private static final long serialVersionUID = 1;
	/**
	 * \brief Copies a image into a new image.
	 *
	 * \return A new image that is a copy of the given image. If the return value is null, the copy could not be completed.
	 * \par Remarks
	 * This method allocates and returns a new image, so the result needs to be disposed.
	 *
	 */
	public Image clone() throws FaceException
	{
		// The destination image is allocated before copying. On failure it is closed and this
		// method returns null instead of throwing.
		Image output = new Image();
		int retval = nCopyTo(image, output.getHandle());
		if (retval != FaceError.SUCCESS.getValue()) {
			output.close();
			return null;
		}
		return output;

	}

	/**
	 * \brief Retrieves the image's raw buffer.
	 *
	 */
	public byte[] getData() throws FaceException
	{
		byte [] output = null;
		// This is a two-call size probe. The first call passes a null buffer with size -1.
		// INSUFFICIENT_BUFFER means the needed size was written to output_size, for example
		// 921600, and a 921600-byte array is then filled by the second call.
		int[] output_size = {-1};
		int retval = nGetData(image, null, output_size);
		if(retval == FaceError.INSUFFICIENT_BUFFER.getValue())
		{ 
			output = new byte[output_size[0]];
			retval = nGetData(image, output, output_size); 
		}
		// If the first call already returns SUCCESS, no array was allocated and null is returned.
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		return output;
	}

	/**
	 * \brief Retrieves the image's height, as expressed by the underlying raw buffer.
	 *
	 */
	public int getHeight() throws FaceException
	{
		int [] output = new int [1];
		int retval = nGetHeight(image, output);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		return output[0];
	}

	/**
	 * \brief Retrieves the image's bits-per-pixels depth.
	 *
	 */
	public int getPixelDepth() throws FaceException
	{
		int [] output = new int [1];
		int retval = nGetPixelDepth(image, output);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		return output[0];
	}

	/**
	 * \brief Retrieves the image's pixel format, as expressed by the underlying raw buffer.
	 *
	 */
	public PixelFormat getPixelFormat() throws FaceException
	{
		int [] output = new int [1];
		int retval = nGetPixelFormat(image, output);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		return PixelFormat.fromValue(output[0]);
	}

	/**
	 * \brief Retrieves the image's stride, in bytes. Stride represents the raw length of a single row in the image's raw buffer.
	 *
	 */
	public int getStride() throws FaceException
	{
		int [] output = new int [1];
		int retval = nGetStride(image, output);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		return output[0];
	}

	/**
	 * \brief Retrieves the image's width, as expressed by the underlying raw buffer.
	 *
	 */
	public int getWidth() throws FaceException
	{
		int [] output = new int [1];
		int retval = nGetWidth(image, output);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		return output[0];
	}

	/**
	 * \brief Returns the comparison score between this image and another image.
	 *
	 */
	public float compare(Image p_other) throws FaceException
	{
		float [] output = new float [1];
		int retval = nCompare(image, p_other.getHandle(), output);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		return output[0];
	}

	/**
	 * \brief Applies a gamma correction to an image.
	 *
	 */
	public void correctGamma(int p_alternateMinimum, int p_alternateMaximum, float p_gamma) throws FaceException
	{
		int retval = nCorrectGamma(image, p_alternateMinimum, p_alternateMaximum, p_gamma);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
	}

	/**
	 * \brief Down scales an image, dividing its dimensions by the given integer number. This operation alters the input image directly. For non-destructive downscale, use downscaleTo.
	 *
	 */
	public float downscale(int p_factor) throws FaceException
	{
		// Returns the float the native call writes to out_scale. The image itself is changed in
		// place.
		float [] output = new float [1];
		int retval = nDownscale(image, p_factor, output);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		return output[0];
	}

	/**
	 * \brief Down scales an image and store the result in another image, dividing its dimensions by the given integer number.
	 *
	 */
	public float downscaleTo(Image p_output, int p_factor) throws FaceException
	{
		float [] output = new float [1];
		int retval = nDownscaleTo(image, p_output.getHandle(), p_factor, output);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		return output[0];
	}

	/**
	 * \brief Extracts a given region-of-interest from an image into a new image.
	 *
	 */
	public Image extractRoi(Rectangle p_roi) throws FaceException
	{
		// The output image is allocated first. If extraction fails, the exception leaves it to be
		// released by its finalizer.
		Image output = new Image();
		int retval = nExtractRoi(image, p_roi, output.getHandle());
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		return output;
	}

	/**
	 * \brief Mirrors an image in place. This operation alters the input image directly.
	 *
	 */
	public void flip(boolean p_isMirrorHorizontal, boolean p_isMirrorVertical) throws FaceException
	{
		int retval = nFlip(image, p_isMirrorHorizontal, p_isMirrorVertical);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
	}

	/**
	 * \brief Mirrors an image and store the result in another image.
	 *
	 */
	public void flipTo(boolean p_isMirrorHorizontal, boolean p_isMirrorVertical, Image p_output) throws FaceException
	{
		int retval = nFlipTo(image, p_isMirrorHorizontal, p_isMirrorVertical, p_output.getHandle());
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
	}

	/**
	 * \brief Creates a new image instance from given image buffer.
	 *
	 */
	public static Image fromBuffer(byte[] p_buffer, PixelFormat p_pixelFormat) throws FaceException
	{
		Image output = new Image();
		// The image is allocated before p_pixelFormat is read, so a null format throws
		// NullPointerException after allocation.
		int retval = nFromBuffer(output.getHandle(), p_buffer, p_pixelFormat.getValue());
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		return output;
	}

	/**
	 * \brief Creates a new image instance from given image file.
	 *
	 */
	public static Image fromFile(String p_file, PixelFormat p_pixelFormat) throws FaceException
	{
		Image output = new Image();
		int retval = nFromFile(output.getHandle(), p_file, p_pixelFormat.getValue());
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		return output;
	}

	/**
	 * \brief Creates a new image instance from a raw image buffer.
	 *
	 */
	public static Image fromRawBuffer(byte[] p_buffer, int p_width, int p_height, int p_widthStep, PixelFormat p_inboundPixelFormat, PixelFormat p_internalPixelFormat) throws FaceException
	{
		Image output = new Image();
		// The same pattern applies here: allocate an empty image, let the native call fill it, and
		// throw on any status other than SUCCESS.
		int retval = nFromRawBuffer(output.getHandle(), p_buffer, p_width, p_height, p_widthStep, p_inboundPixelFormat.getValue(), p_internalPixelFormat.getValue());
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		return output;
	}

	/**
	 * \brief Creates a new image instance from an image buffer with distinct planes for YUV channels.
	 *
	 */
	public static Image fromYuvPlanes(byte[] p_y, byte[] p_u, byte[] p_v, int p_width, int p_height, int p_yStride, int p_uvStride, PixelFormat p_inboundPixelFormat) throws FaceException
	{
		Image output = new Image();
		int retval = nFromYuvPlanes(output.getHandle(), p_y, p_u, p_v, p_width, p_height, p_yStride, p_uvStride, p_inboundPixelFormat.getValue());
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		return output;
	}

	/**
	 * \brief Reallocates the given image with the given dimensions and pixel format.
	 *
	 */
	public void reallocate(int p_width, int p_height, PixelFormat p_targetPixelFormat) throws FaceException
	{
		int retval = nReallocate(image, p_width, p_height, p_targetPixelFormat.getValue());
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
	}

	/**
	 * \brief Re-sizes an image in place, changing its width and height properties. This operation alters the input image directly. For non-destructive resize, use resizeTo.
	 *
	 */
	public void resize(int p_width, int p_height) throws FaceException
	{
		int retval = nResize(image, p_width, p_height);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
	}

	/**
	 * \brief Re-Sizes an image and stores the result in another image, changing its width and height properties.
	 *
	 */
	public void resizeTo(int p_width, int p_height, Image p_output) throws FaceException
	{
		int retval = nResizeTo(image, p_width, p_height, p_output.getHandle());
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
	}

	/**
	 * \brief Rotates an image in place, by some amount around its center. This operation alters the input image directly.
	 *
	 */
	public void rotate(int p_amount) throws FaceException
	{
		int retval = nRotate(image, p_amount);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
	}

	/**
	 * \brief Rotates an image and stores the result in another image.
	 *
	 */
	public void rotateTo(int p_amount, Image p_output) throws FaceException
	{
		int retval = nRotateTo(image, p_amount, p_output.getHandle());
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
	}

	/**
	 * \brief Saves an image to a given image format, and stores the result in a buffer.
	 *
	 */
	public byte[] toBuffer(ImageFormat p_imageFormat, float p_jpegCompressionQuality) throws FaceException
	{
		byte [] output = null;
		// This uses the same two-call size probe as getData(). The JPEG quality value is passed on
		// for every format.
		int[] output_size = {-1};
		int retval = nToBuffer(image, p_imageFormat.getValue(), p_jpegCompressionQuality, null, output_size);
		if(retval == FaceError.INSUFFICIENT_BUFFER.getValue())
		{ 
			output = new byte[output_size[0]];
			retval = nToBuffer(image, p_imageFormat.getValue(), p_jpegCompressionQuality, output, output_size); 
		}
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		return output;
	}

	/**
	 * \brief Saves an image to a given image format, and stores the result in an image buffer.
	 *
	 */
	public void toBufferObject(ImageFormat p_imageFormat, float p_jpegCompressionQuality, ImageBuffer p_output) throws FaceException
	{
		int retval = nToBufferObject(image, p_imageFormat.getValue(), p_jpegCompressionQuality, p_output.getHandle());
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
	}

	/**
	 * \brief Saves an image to a given file.
	 *
	 */
	public void toFile(String p_fileName, float p_jpegCompressionQuality) throws FaceException
	{
		int retval = nToFile(image, p_fileName, p_jpegCompressionQuality);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
	}

	/**
	 * \brief Outputs the image's raw buffer to a given image buffer, in the given pixel format.
	 *
	 */
	public void toRawBuffer(PixelFormat p_inboundPixelFormat, ImageBuffer p_output) throws FaceException
	{
		int retval = nToRawBuffer(image, p_inboundPixelFormat.getValue(), p_output.getHandle());
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
	}

	/**
	 * \brief Transpose an image in place. This operation alters the input image directly.
	 *
	 */
	public void transpose() throws FaceException
	{
		int retval = nTranspose(image);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
	}

	// Functions, member variables
	static native int nInitialize(long[] out_image);
	static native int nDispose(long[] in_out_image);

	/**
	 * Parameters named out_output take the handle of an image that already exists. Callers create
	 * it first, and the native side writes into it.
	 */
	static native int nCopyTo(long in_image, long out_output);
	static native int nGetData(long in_image, byte[] out_buffer, int[] in_out_size);
	static native int nGetHeight(long in_image, int[] out_height);
	static native int nGetPixelDepth(long in_image, int[] out_bits);
	static native int nGetPixelFormat(long in_image, int[] out_pixelFormat);
	static native int nGetStride(long in_image, int[] out_stride);
	static native int nGetWidth(long in_image, int[] out_width);
	static native int nCompare(long in_image, long in_another, float[] out_score);
	static native int nCorrectGamma(long in_image, int in_alternateMinimum, int in_alternateMaximum, float in_gamma);
	static native int nDownscale(long in_image, int in_factor, float[] out_scale);
	static native int nDownscaleTo(long in_image, long out_output, int in_factor, float[] out_scale);
	static native int nExtractRoi(long in_image, Rectangle in_roi, long out_output);
	static native int nFlip(long in_image, boolean in_isMirrorHorizontal, boolean in_isMirrorVertical);
	static native int nFlipTo(long in_image, boolean in_isMirrorHorizontal, boolean in_isMirrorVertical, long out_output);
	static native int nFromBuffer(long out_image, byte[] in_buffer, int in_pixelFormat);
	static native int nFromFile(long out_image, String in_file, int in_pixelFormat);
	static native int nFromRawBuffer(long out_image, byte[] in_buffer, int in_width, int in_height, int in_widthStep, int in_inboundPixelFormat, int in_internalPixelFormat);
	static native int nFromYuvPlanes(long out_image, byte[] in_y, byte[] in_u, byte[] in_v, int in_width, int in_height, int in_yStride, int in_uvStride, int in_inboundPixelFormat);
	static native int nReallocate(long in_out_image, int in_width, int in_height, int in_targetPixelFormat);
	static native int nResize(long in_out_image, int in_width, int in_height);
	static native int nResizeTo(long in_image, int in_width, int in_height, long out_output);
	static native int nRotate(long in_out_image, int in_angle);
	static native int nRotateTo(long in_image, int in_angle, long out_output);
	static native int nToBuffer(long in_image, int in_imageFormat, float in_jpegCompressionQuality, byte[] out_buffer, int[] in_out_size);
	static native int nToBufferObject(long in_image, int in_imageFormat, float in_jpegCompressionQuality, long out_output);
	static native int nToFile(long in_image, String in_fileName, float in_jpegCompressionQuality);
	static native int nToRawBuffer(long in_image, int in_inboundPixelFormat, long in_out_output);
	static native int nTranspose(long in_out_image);

	/**
	 * Native handle. It is 0 until initialization succeeds.
	 */
	private transient long image;
	private transient boolean disposable;
}
