package eu.id3.image;

import java.io.Serializable;

/**
 * Wraps a native image through a handle; an instance frees that image only when it was built by
 * the no-argument constructor, which every factory and producing method here uses.
 */
public class Image implements AutoCloseable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Handle to the Image instance existing in the native layer
     */
    private transient long handle;
    
    /**
     * If the current Image has been created by an internal call to nInitialize from the
     * initializer, then it's disposable
     */
    private transient boolean disposable;

    /**
     * Default image constructor
     */
    public Image() throws ImageException {
        disposable = true;
        long[] refHandle = new long[]{0};
        // The native layer writes the new handle into refHandle[0]; a non-zero result throws
        // before any handle is stored.
        int errorCode = nInitialize(refHandle);
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
        handle = refHandle[0];
    }

    /**
     * Constructs a new Image wrapper using the specified handle
     */
    public Image(long handle) throws ImageException {
        this.handle = handle;
        // A wrapped handle is borrowed, so close() and finalize() leave the native image alive.
        disposable = false;
    }

    /**
     * Closes the underlying native resources
     */
    @Override
    public void close() {
        if (disposable) {
            // Passed through a one-element array so the native dispose can rewrite the handle; the
            // value it leaves there becomes the stored handle.
            long[] refHandle = new long[]{handle};
            nDispose(refHandle);
            handle = refHandle[0];
        }
    }

    /**
     * Called by the GC to free native resources
     */
    @Override
    protected void finalize() {
        // Frees the native image when the garbage collector reclaims an owning instance.
        close();
    }

    /**
     * Gets the handle of the instance in the native layer
     */
    public long getHandle() {
        return handle;
    }
    
    /**
     * Returns a cloned copy of the instance
     */
    @Override
    public Image clone() throws ImageException {
        // The copy goes into a new owning image the caller must close; a failed copy returns null
        // rather than throwing.
        Image cloned = new Image();
        int errorCode = nCopyTo(handle, cloned.getHandle());
        if (errorCode == ImageError.SUCCESS.getValue()) {
            return cloned;
        } else {
           cloned.close();
           return null;
        }

    }

    /**
     * Gets a copy of the underlying data
     */
    public byte[] getData() throws ImageException {
        int[] refLength = new int[]{-1};
        // A null buffer with a length of -1 is the size query: the native layer reports the needed
        // byte count in refLength[0] and answers INSUFFICIENT_BUFFER.
        byte[] dst = null;

        // First call queries the required length, second call fills the buffer
        int errorCode = nGetData(handle, dst, refLength);
        if (errorCode == ImageError.INSUFFICIENT_BUFFER.getValue()) {
            // Sized to the first reported length; the whole array is returned, and the length set
            // by the second call is not used.
            dst = new byte[refLength[0]];
            errorCode = nGetData(handle, dst, refLength);
        }

        // Any other code from either call, including a failed size query, is thrown.
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }

        return dst;
    }

    /**
     * Image height in pixels count 
     */
    public int getHeight() throws ImageException {
        int[] refHeight = new int[1];
        int errorCode = nGetHeight(handle, refHeight);
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
        return refHeight[0];
    }

    /**
     * Bit depth of a pixel 
     */
    public int getPixelDepth() throws ImageException {
        int[] refPixelDepth = new int[1];
        int errorCode = nGetPixelDepth(handle, refPixelDepth);
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
        return refPixelDepth[0];
    }

    /**
     * Format type of a pixel 
     */
    public PixelFormat getPixelFormat() throws ImageException {
        int[] refPixelFormat = new int[1];
        int errorCode = nGetPixelFormat(handle, refPixelFormat);
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
        return PixelFormat.fromValue(refPixelFormat[0]);
    }

    /**
     * Amount of bytes taken by a row in the buffer 
     */
    public int getStride() throws ImageException {
        // Stride counts bytes per row, not pixels: 100 pixels at a depth of 24 bits hold 300 bytes
        // of pixel data, and the stride reports what the buffer reserves per row.
        int[] refStride = new int[1];
        int errorCode = nGetStride(handle, refStride);
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
        return refStride[0];
    }

    /**
     * Image width in pixels count 
     */
    public int getWidth() throws ImageException {
        int[] refWidth = new int[1];
        int errorCode = nGetWidth(handle, refWidth);
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
        return refWidth[0];
    }

    /**
     * Compares the current image with another one and returns a score
     */
    public float compare(Image other) throws ImageException {
        float[] refScore = new float[1];
        // other must still hold a live handle; it is only read, and the score comes back in
        // refScore[0].
        int errorCode = nCompare(handle, other.getHandle(), refScore);
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
        return refScore[0];
    }

    /**
     * Corrects the gamma of the current image
     */
    public void correctGamma(int srcGamma, int destGamma, float gamma) throws ImageException {
        int errorCode = nCorrectGamma(handle, srcGamma, destGamma, gamma);
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
    }

    /**
     * Produces a cropped image from the current source
     */
    public Image crop(int left, int top, int width, int height) throws ImageException {
        // The result is a new owning image, separate from this one, which the caller must close.
        Image cropped = new Image();
        int errorCode = nCrop(handle, left, top, width, height, cropped.getHandle());
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
        return cropped;
    }

    /**
     * Downscales the image in place and returns the scale
     */
    public float downscale(int levels) throws ImageException {
        // Works on this image in place; levels is passed unchanged, and the native layer reports
        // the resulting scale factor in refScale[0].
        float[] refScale = new float[1];
        int errorCode = nDownscale(handle, levels, refScale);
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
        return refScale[0];
    }

    /**
     * Downscales the image into dst and returns the scale
     */
    public float downscaleTo(Image dst, int levels) throws ImageException {
        float[] refScale = new float[1];
        // dst must already exist; the native layer writes the downscaled result into it and
        // reports the scale factor.
        int errorCode = nDownscaleTo(handle, dst.getHandle(), levels, refScale);
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
        return refScale[0];
    }

    /**
     * Extracts an area defined by the specified rectangle into a new Image instance
     */
    public Image extractRoi(Rectangle rectangle) throws ImageException {
        // A new owning image receives the region, so the caller must close it.
        Image dst = new Image();
        int errorCode = nExtractRoi(handle, rectangle, dst.getHandle());
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
        return dst;
    }

    /**
     * Extracts an area defined by the specified rectangle into a new Image instance, using the specified color
     */
    public Image extractRoiWithColor(Rectangle rectangle, int red, int green, int blue) throws ImageException {
        Image dst = new Image();
        // The colour components are passed as given; no range check happens here.
        int errorCode = nExtractRoiWithColor(handle, rectangle, red, green, blue, dst.getHandle());
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
        return dst;
    }

    /**
     * Flips the current image inplace
     */
    public void flip(boolean enableX, boolean enableY) throws ImageException {
        int errorCode = nFlip(handle, enableX, enableY);
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
    }

    /**
     * Flips the current image into dst
     */
    public void flipTo(boolean enableX, boolean enableY, Image dst) throws ImageException {
        // The To variants write into a caller-supplied image, which must be open and stays owned
        // by the caller.
        int errorCode = nFlipTo(handle, enableX, enableY, dst.getHandle());
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
    }

    /**
     * Builds an Image from an encoded image buffer
     */
    public static Image fromBuffer(byte[] buffer, PixelFormat pixelFormat) throws ImageException {
        // The empty image is created first, then the native decoder fills it through its handle.
        Image instance = new Image();
        int errorCode = nFromBuffer(instance.getHandle(), buffer, pixelFormat.getValue());
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
        return instance;
    }

    /**
     * Builds an Image from a file encoded as an image
     */
    public static Image fromFile(String path, PixelFormat pixelFormat) throws ImageException {
        Image instance = new Image();
        int errorCode = nFromFile(instance.getHandle(), path, pixelFormat.getValue());
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
        return instance;
    }

    /**
     * Builds an internal raw buffer from the specified byte array
     */
    public static Image fromRawBuffer(byte[] buffer, int width, int height, int stride, PixelFormat pixelFormat, PixelFormat dataFormat) throws ImageException {
        Image instance = new Image();
        // stride is the byte length of one row in buffer; pixelFormat and dataFormat are passed to
        // the native layer as separate codes.
        int errorCode = nFromRawBuffer(instance.getHandle(), buffer, width, height, stride, pixelFormat.getValue(), dataFormat.getValue());
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
        return instance;
    }

    /**
     * Builds an internal Y'UV buffer from the specified byte array
     */
    public static Image fromYuvPlanes(byte[] yData, byte[] uData, byte[] vData, int width, int height, int yStride, int uvStride, PixelFormat dataFormat) throws ImageException {
        Image instance = new Image();
        // The three planes are passed separately; yStride goes with yData and uvStride with both
        // uData and vData.
        int errorCode = nFromYuvPlanes(instance.getHandle(), yData, uData, vData, width, height, yStride, uvStride, dataFormat.getValue());
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
        return instance;
    }

    /**
     * Pads the current image with the specified margins and color
     */
    public void pad(int marginLeft, int marginTop, int marginRight, int marginBottom, int red, int green, int blue) throws ImageException {
        int errorCode = nPad(handle, marginLeft, marginTop, marginRight, marginBottom, red, green, blue);
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
    }

    /**
     * Destroys and reallocates the buffer with the specified width, height and format
     */
    public void reallocate(int width, int height, PixelFormat dataFormat) throws ImageException {
        int errorCode = nReallocate(handle, width, height, dataFormat.getValue());
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
    }

    /**
     *  Resize current instance into new dimensions in current instance
     */
    public void resize(int width, int height) throws ImageException {
        int errorCode = nResize(handle, width, height);
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
    }

    /**
     *  Resize current instance into new dimensions and store result into other instance
     */
    public void resizeTo(int width, int height, Image other) throws ImageException {
        int errorCode = nResizeTo(handle, width, height, other.getHandle());
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
    }

    /**
     * Rotates the current image inplace
     */
    public void rotate(int quadrant) throws ImageException {
        int errorCode = nRotate(handle, quadrant);
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
    }

    /**
     * Rotates the current image into dst
     */
    public void rotateTo(int quadrant, Image dst) throws ImageException {
        int errorCode = nRotateTo(handle, quadrant, dst.getHandle());
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
    }

    /**
     * Saves the image into a memory buffer using the specified format and quality
     */
    public byte[] toBuffer(ImageFormat format, float quality) throws ImageException {
        // Same two-call pattern as getData(): the first call answers INSUFFICIENT_BUFFER with the
        // encoded size, the second encodes into an array of that size.
        int[] refLength = new int[]{-1};
        byte[] dst = null;

        // First call queries the required length, second call fills the buffer
        int errorCode = nToBuffer(handle, format.getValue(), quality, dst, refLength);
        if (errorCode == ImageError.INSUFFICIENT_BUFFER.getValue()) {
            dst = new byte[refLength[0]];
            errorCode = nToBuffer(handle, format.getValue(), quality, dst, refLength);
        }

        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }

        // The array keeps the length reported by the first call.
        return dst;
    }

    /**
     * Saves the image into a memory buffer using the specified format and quality (result stored into a buffer object)
     */
    public void toBufferObject(ImageFormat format, float quality, ImageBuffer dst) throws ImageException {
        // Writes into a caller-supplied ImageBuffer instead of returning a Java array, so no size
        // query is needed here.
        int errorCode = nToBufferObject(handle, format.getValue(), quality, dst.getHandle());
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
    }

    /**
     * Saves the image into a file using the specified quality
     */
    public void toFile(String path, float quality) throws ImageException {
        int errorCode = nToFile(handle, path, quality);
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
    }

    /**
     * Converts the image into a raw buffer with the specified data format
     */
    public void toRawBuffer(PixelFormat dataFormat, ImageBuffer dst) throws ImageException {
        // dataFormat selects the layout written into dst; dst must be open and stays owned by the
        // caller.
        int errorCode = nToRawBuffer(handle, dataFormat.getValue(), dst.getHandle());
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
    }

    /**
     *  Transpose and store result into the current instance
     */
    public void transpose() throws ImageException {
        int errorCode = nTranspose(handle);
        if (errorCode != ImageError.SUCCESS.getValue()) {
            throw new ImageException(errorCode);
        }
    }

    static {
        // Loads native libraries
        ImageNative.loadLibraries();
    }
    
    /**
     * Internally called to create the Image instance in the native layer
     */
    native static int nInitialize(long[] refHandle);

    /**
     * Internally called to compare
     */
    native static int nCompare(long currentHandle, long otherHandle, float[] refScore);

    /**
     * Internally called to copy to
     */
    native static int nCopyTo(long currentHandle, long dstHandle);

    /**
     * Internally called to correct gamma
     */
    native static int nCorrectGamma(long currentHandle, int srcGamma, int destGamma, float gamma);

    /**
     * Internally called to crop
     */
    native static int nCrop(long currentHandle, int left, int top, int width, int height, long dstHandle);

    /**
     * Internally called to dispose the instance in the native layer
     */
    native static int nDispose(long[] refHandle);

    /**
     * Internally called to downscale
     */
    native static int nDownscale(long currentHandle, int levels, float[] refScale);

    /**
     * Internally called to downscale to
     */
    native static int nDownscaleTo(long currentHandle, long dstHandle, int levels, float[] refScale);

    /**
     * Internally called to extract roi
     */
    native static int nExtractRoi(long currentHandle, Rectangle rectangle, long dstHandle);

    /**
     * Internally called to extract roi with color
     */
    native static int nExtractRoiWithColor(long currentHandle, Rectangle rectangle, int red, int green, int blue, long dstHandle);

    /**
     * Internally called to flip
     */
    native static int nFlip(long currentHandle, boolean enableX, boolean enableY);

    /**
     * Internally called to flip to
     */
    native static int nFlipTo(long currentHandle, boolean enableX, boolean enableY, long dstHandle);

    /**
     * Internally called to build from buffer
     */
    native static int nFromBuffer(long dstHandle, byte[] buffer, int pixelFormat);

    /**
     * Internally called to build from file
     */
    native static int nFromFile(long dstHandle, String path, int pixelFormat);

    /**
     * Internally called to build from raw buffer
     */
    native static int nFromRawBuffer(long dstHandle, byte[] buffer, int width, int height, int stride, int pixelFormat, int dataFormat);

    /**
     * Internally called to build from Y'UV planes
     */
    native static int nFromYuvPlanes(long dstHandle, byte[] yData, byte[] uData, byte[] vData, int width, int height, int yStride, int uvStride, int dataFormat);

    /**
     * Internally called to get the data
     */
    native static int nGetData(long currentHandle, byte[] dst, int[] refLength);

    /**
     * Internally called to get the height
     */
    native static int nGetHeight(long currentHandle, int[] refHeight);

    /**
     * Internally called to get the pixel depth
     */
    native static int nGetPixelDepth(long currentHandle, int[] refPixelDepth);

    /**
     * Internally called to get the pixel format
     */
    native static int nGetPixelFormat(long currentHandle, int[] refPixelFormat);

    /**
     * Internally called to get the stride
     */
    native static int nGetStride(long currentHandle, int[] refStride);

    /**
     * Internally called to get the width
     */
    native static int nGetWidth(long currentHandle, int[] refWidth);

    /**
     * Internally called to pad
     */
    native static int nPad(long currentHandle, int marginLeft, int marginTop, int marginRight, int marginBottom, int red, int green, int blue);

    /**
     * Internally called to reallocate
     */
    native static int nReallocate(long currentHandle, int width, int height, int dataFormat);

    /**
     * Internally called to resize
     */
    native static int nResize(long currentHandle, int width, int height);

    /**
     * Internally called to resize to
     */
    native static int nResizeTo(long currentHandle, int width, int height, long dstHandle);

    /**
     * Internally called to rotate
     */
    native static int nRotate(long currentHandle, int quadrant);

    /**
     * Internally called to rotate to
     */
    native static int nRotateTo(long currentHandle, int quadrant, long dstHandle);

    /**
     * Internally called to save to a buffer
     */
    native static int nToBuffer(long currentHandle, int format, float quality, byte[] dst, int[] refLength);

    /**
     * Internally called to save to a buffer object
     */
    native static int nToBufferObject(long currentHandle, int format, float quality, long dstHandle);

    /**
     * Internally called to save to a file
     */
    native static int nToFile(long currentHandle, String path, float quality);

    /**
     * Internally called to convert to a raw buffer
     */
    native static int nToRawBuffer(long currentHandle, int dataFormat, long dstHandle);

    /**
     * Internally called to transpose
     */
    native static int nTranspose(long currentHandle);

}
