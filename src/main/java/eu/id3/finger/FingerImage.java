/*
 * Wraps a native fingerprint image object held as a long handle, and nearly every method forwards
 * to a static native function that returns an int status code. Any status other than success
 * becomes a FingerException carrying that code. Images made by the no-argument constructor or by
 * the static factories own their native object and release it in close, while images that wrap an
 * existing handle never release it. Scalar results come back through one-element arrays, and
 * variable-length byte results use a two-call size query before the copy. The static initializer
 * loads the native libraries during class initialization, which happens before any native method
 * here can run.
 */
package eu.id3.finger;

import java.io.Serializable;

public class FingerImage implements AutoCloseable, Serializable {

	/**
	 * Each native takes the raw handle first and returns a status code compared against
	 * FingerError values. Outputs are written into caller-supplied one-element arrays, since Java
	 * cannot pass primitives by reference.
	 */
	static native int nCompare(long handle, long otherHandle, float[] score);

	static native int nCopyTo(long handle, long otherHandle);

	static native int nCorrectGamma(long handle, int bitCount, int brightness, float contrast);

	/**
	 * The handle goes in inside an array so the native side can write a value back, which close
	 * then stores in the field.
	 */
	static native int nDispose(long[] handle);

	static native int nDownscale(long handle, int count, float[] scale);

	static native int nDownscaleTo(long handle, long otherHandle, int count, float[] scale);

	static native int nExtractFinger(long handle, int position, long otherHandle);

	static native int nExtractRoi(long handle, Rectangle roi, long otherHandle);

	static native int nFlip(long handle, boolean horizontal, boolean vertical);

	static native int nFlipTo(long handle, boolean horizontal, boolean vertical, long otherHandle);

	/**
	 * The format argument of nFromBuffer and nFromFile is the pixel format the loaded image should
	 * take, passed as its integer value.
	 */
	static native int nFromBuffer(long handle, byte[] buffer, int format);

	static native int nFromFile(long handle, String path, int format);

	static native int nFromRawBuffer(long handle, byte[] buffer, int width, int height, int stride, int in, int out);

	static native int nFromYuvPlanes(long handle, byte[] y, byte[] u, byte[] v, int width, int height, int yStride, int uvStride, int type);

	static native int nGetAcquisitionLevel(long handle, int[] level);

	static native int nGetCaptureDeviceCertificationList(long handle, long otherHandle);

	static native int nGetCaptureDeviceTechnology(long handle, int[] technology);

	static {
		// Runs when the class is initialized, so the libraries are loaded before the first native
		// call, even though this block sits between the native declarations.
		FingerNative.loadLibraries();
	}

	static native int nGetCaptureDeviceType(long handle, int[] type);

	static native int nGetCaptureDeviceVendorId(long handle, int[] id);

	static native int nGetCbeffProductId(long handle, int[] id);

	static native int nGetCompressionAlgorithm(long handle, int[] algorithm);

	/**
	 * nGetData accepts a null buffer as a size query and reports the needed length through the int
	 * array; getData relies on this.
	 */
	static native int nGetData(long handle, byte[] buffer, int[] length);

	static native int nGetDetectedFingerList(long handle, long otherHandle);

	static native int nGetFingerCount(long handle, int[] count);

	static native int nGetHeight(long handle, int[] height);

	static native int nGetHorizontalResolution(long handle, int[] resolution);

	static native int nGetHorizontalScanResolution(long handle, int[] resolution);

	static native int nGetImpressionType(long handle, int[] type);

	static native int nGetPixelDepth(long handle, int[] depth);

	static native int nGetPixelFormat(long handle, int[] format);

	static native int nGetPosition(long handle, int[] position);

	static native int nGetQuality(long handle, int[] quality);

	static native int nGetQualityAlgorithmId(long handle, int[] id);

	static native int nGetQualityAlgorithmVendorId(long handle, int[] id);

	static native int nGetStride(long handle, int[] stride);

	static native int nGetTemplateRecord(long handle, long otherHandle);

	static native int nGetVerticalResolution(long handle, int[] resolution);

	static native int nGetVerticalScanResolution(long handle, int[] resolution);

	static native int nGetViewNumber(long handle, int[] viewnumber);

	static native int nGetWidth(long handle, int[] width);

	/**
	 * nInitialize writes the newly created native handle into element 0 of the array.
	 */
	static native int nInitialize(long[] handle);

	static native int nReallocate(long handle, int width, int height, int format);

	static native int nRescale(long handle, int count);

	static native int nResize(long handle, int width, int height);

	static native int nResizeTo(long handle, int width, int height, long otherHandle);

	static native int nRotate(long handle, int angle);

	static native int nRotateTo(long handle, int angle, long otherHandle);

	static native int nSetAcquisitionLevel(long handle, int level);

	static native int nSetCaptureDeviceTechnology(long handle, int technology);

	static native int nSetCaptureDeviceType(long handle, int type);

	static native int nSetCaptureDeviceVendorId(long handle, int id);

	static native int nSetCbeffProductId(long handle, int id);

	static native int nSetCompressionAlgorithm(long handle, int algorithm);

	static native int nSetHorizontalResolution(long handle, int resolution);

	static native int nSetHorizontalScanResolution(long handle, int resolution);

	static native int nSetImpressionType(long handle, int type);

	static native int nSetPosition(long handle, int position);

	static native int nSetQuality(long handle, int quality);

	static native int nSetQualityAlgorithmId(long handle, int id);

	static native int nSetQualityAlgorithmVendorId(long handle, int id);

	static native int nSetResolution(long handle, int resolution);

	static native int nSetVerticalResolution(long handle, int resolution);

	static native int nSetVerticalScanResolution(long handle, int resolution);

	static native int nSetViewNumber(long handle, int viewnumber);

	/**
	 * Uses the same null-buffer size query as nGetData, with the length passed in and out through
	 * the int array.
	 */
	static native int nToBuffer(long handle, int type, float compression, byte[] buffer, int[] length);

	static native int nToBufferObject(long handle, int type, float compression, long buffer);

	static native int nToFile(long handle, String path, float compression);

	static native int nToRawBuffer(long handle, int format, long otherHandle);

	static native int nTranspose(long handle);

	/**
	 * Serial version UID for this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * True only for instances that created their own native object, and close checks it so that
	 * borrowed handles are never disposed here. Because it is transient, it reads false after
	 * deserialization.
	 */
	private transient boolean disposable;

	/**
	 * Native object identifier passed to every native call. Because it is transient, serialization
	 * does not carry it and a deserialized instance holds 0.
	 */
	private transient long handle;

	/**
	 * Allocates a fresh native image through nInitialize and takes ownership of it. If nInitialize
	 * fails the constructor throws, so no instance without a native object reaches the caller.
	 */
	public FingerImage() throws FingerException {
		disposable = true;
		long[] ariHandle = new long[1];
		int nRet = nInitialize(ariHandle);
		if (nRet != FingerError.SUCCESS.getValue()) {
			throw new FingerException(nRet);
		}
		handle = ariHandle[0];
	}

	/**
	 * Wraps an existing native image without taking ownership, so close and finalize leave it
	 * alone. The handle must stay valid while this wrapper is used and must be freed by whoever
	 * created it. The value is not checked.
	 */
	public FingerImage(long handle) throws FingerException {
		this.handle = handle;
		disposable = false;
	}

	/**
	 * Closes this resource, relinquishing any underlying resources. This
	 * method is invoked automatically on objects managed by the
	 * {@code try}-with-resources statement.
	 *
	 */
	@Override
	public void close() {
		// Only owned images are disposed. The status returned by nDispose is ignored, so close
		// never throws.
		if (disposable) {
			long[] ariHandle = { handle };
			nDispose(ariHandle);
			// Stores whatever value the native side left in the array, so later calls on this
			// object use that value rather than the old handle.
			handle = ariHandle[0];
		}
	}

	/**
	 * Called by the garbage collector on an object when garbage collection
	 * determines that there are no more references to the object. A subclass
	 * overrides the {@code finalize} method to dispose of system resources or
	 * to perform other cleanup.
	 */
	@Override
	protected void finalize() {
		// Delegates to close, so an owned image that was never closed is released when the
		// collector finalizes it; wrappers do nothing here.
		close();
	}

	/**
	 * Lets other wrappers hand this native object to their own native calls; compare and flipTo,
	 * for example, pass the argument image's handle. Ownership does not move.
	 */
	public long getHandle() {
		return handle;
	}

	/**
	 * Allocates a new owned image and copies this one into it. A FingerException comes only from
	 * that allocation; a failed copy closes the new image and returns null instead of throwing.
	 */
	@Override
	public FingerImage clone() throws FingerException {
		FingerImage retVal = new FingerImage();
		int nRet = nCopyTo(handle, retVal.getHandle());
		if (nRet != FingerError.SUCCESS.getValue()) {
			// retVal owns its native object, so closing it here frees the failed copy before null
			// is returned.
			retVal.close();
			return null;
		}
		return retVal;

	}

	/**
	 * Getters share this shape: allocate a one-element array, let the native fill element 0, and
	 * throw on any non-success status before reading it. A failed call therefore never returns the
	 * array's untouched default of 0.
	 */
	public int getAcquisitionLevel() throws FingerException {
		int[] value = new int[1];
		int nRet = nGetAcquisitionLevel(handle, value);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return value[0];
	}

	/**
	 * Setters pass the value straight through. Any range checking happens natively, and a rejected
	 * value comes back as a FingerException.
	 */
	public void setAcquisitionLevel(int value) throws FingerException {
		int nRet = nSetAcquisitionLevel(handle, value);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	/**
	 * The list object is created first because the native call fills an existing object through
	 * its handle rather than returning a new one. The filled list is returned on success.
	 */
	public FingerCaptureDeviceCertificationList getCaptureDeviceCertificationList() throws FingerException {
		FingerCaptureDeviceCertificationList retVal = new FingerCaptureDeviceCertificationList();
		int nRet = nGetCaptureDeviceCertificationList(handle, retVal.getHandle());
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return retVal;
	}

	public FingerCaptureDeviceTechnology getCaptureDeviceTechnology() throws FingerException {
		int[] retVal = new int[1];
		int nRet = nGetCaptureDeviceTechnology(handle, retVal);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		// fromValue maps the native integer back to the matching enum constant.
		return FingerCaptureDeviceTechnology.fromValue(retVal[0]);
	}

	public void setCaptureDeviceTechnology(FingerCaptureDeviceTechnology value) throws FingerException {
		// value.getValue() runs before the native call, so a null argument throws
		// NullPointerException and nothing reaches native code.
		int nRet = nSetCaptureDeviceTechnology(handle, value.getValue());
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	public int getCaptureDeviceType() throws FingerException {
		int[] retVal = new int[1];
		int nRet = nGetCaptureDeviceType(handle, retVal);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return retVal[0];
	}

	public void setCaptureDeviceType(int value) throws FingerException {
		int nRet = nSetCaptureDeviceType(handle, value);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	public int getCaptureDeviceVendorId() throws FingerException {
		int[] retVal = new int[1];
		int nRet = nGetCaptureDeviceVendorId(handle, retVal);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return retVal[0];
	}

	public void setCaptureDeviceVendorId(int value) throws FingerException {
		int nRet = nSetCaptureDeviceVendorId(handle, value);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	public int getCbeffProductId() throws FingerException {
		int[] retVal = new int[1];
		int nRet = nGetCbeffProductId(handle, retVal);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return retVal[0];
	}

	public void setCbeffProductId(int value) throws FingerException {
		int nRet = nSetCbeffProductId(handle, value);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	public FingerImageCompressionAlgorithm getCompressionAlgorithm() throws FingerException {
		int[] retVal = new int[1];
		int nRet = nGetCompressionAlgorithm(handle, retVal);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return FingerImageCompressionAlgorithm.fromValue(retVal[0]);
	}

	public void setCompressionAlgorithm(FingerImageCompressionAlgorithm value) throws FingerException {
		int nRet = nSetCompressionAlgorithm(handle, value.getValue());
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	/**
	 * Two-step size query. The first call passes a null buffer with length -1, and an
	 * INSUFFICIENT_BUFFER reply leaves the required size in iLen[0]. For example, if the native
	 * writes 90000, a 90000-byte array is allocated and the second call copies into it.
	 */
	public byte[] getData() throws FingerException {
		int[] iLen = new int[1];
		byte[] buffer = null;
		iLen[0] = -1;
		int nRet = nGetData(handle, null, iLen);
		if (nRet == FingerError.INSUFFICIENT_BUFFER.getValue()) {
			buffer = new byte[iLen[0]];
			nRet = nGetData(handle, buffer, iLen);
		}
		// Any other status from either call throws here. If the first call already returns
		// success, buffer is still null and null is returned.
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return buffer;
	}

	/**
	 * Same fill-an-existing-object pattern as getCaptureDeviceCertificationList, applied to a new
	 * DetectedFingerList.
	 */
	public DetectedFingerList getDetectedFingerList() throws FingerException {
		DetectedFingerList retVal = new DetectedFingerList();
		int nRet = nGetDetectedFingerList(handle, retVal.getHandle());
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return retVal;
	}

	public int getFingerCount() throws FingerException {
		int[] retVal = new int[1];
		int nRet = nGetFingerCount(handle, retVal);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return retVal[0];
	}

	public int getHeight() throws FingerException {
		int[] retVal = new int[1];
		int nRet = nGetHeight(handle, retVal);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return retVal[0];
	}

	public int getHorizontalResolution() throws FingerException {
		int[] retVal = new int[1];
		int nRet = nGetHorizontalResolution(handle, retVal);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return retVal[0];
	}

	public void setHorizontalResolution(int value) throws FingerException {
		int nRet = nSetHorizontalResolution(handle, value);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	public int getHorizontalScanResolution() throws FingerException {
		int[] retVal = new int[1];
		int nRet = nGetHorizontalScanResolution(handle, retVal);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return retVal[0];
	}

	public void setHorizontalScanResolution(int value) throws FingerException {
		int nRet = nSetHorizontalScanResolution(handle, value);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	public FingerImpressionType getImpressionType() throws FingerException {
		int[] retVal = new int[1];
		int nRet = nGetImpressionType(handle, retVal);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return FingerImpressionType.fromValue(retVal[0]);
	}

	public void setImpressionType(FingerImpressionType value) throws FingerException {
		int nRet = nSetImpressionType(handle, value.getValue());
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	/**
	 * Depth is returned as a raw int, unlike getPixelFormat, which maps the native value through
	 * PixelFormat.fromValue.
	 */
	public int getPixelDepth() throws FingerException {
		int[] retVal = new int[1];
		int nRet = nGetPixelDepth(handle, retVal);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return retVal[0];
	}

	public PixelFormat getPixelFormat() throws FingerException {
		int[] retVal = new int[1];
		int nRet = nGetPixelFormat(handle, retVal);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return PixelFormat.fromValue(retVal[0]);
	}

	public FingerPosition getPosition() throws FingerException {
		int[] retVal = new int[1];
		int nRet = nGetPosition(handle, retVal);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return FingerPosition.fromValue(retVal[0]);
	}

	public void setPosition(FingerPosition value) throws FingerException {
		int nRet = nSetPosition(handle, value.getValue());
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	public int getQuality() throws FingerException {
		int[] retVal = new int[1];
		int nRet = nGetQuality(handle, retVal);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return retVal[0];
	}

	public void setQuality(int value) throws FingerException {
		int nRet = nSetQuality(handle, value);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	public int getQualityAlgorithmId() throws FingerException {
		int[] retVal = new int[1];
		int nRet = nGetQualityAlgorithmId(handle, retVal);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return retVal[0];
	}

	public void setQualityAlgorithmId(int value) throws FingerException {
		int nRet = nSetQualityAlgorithmId(handle, value);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	public int getQualityAlgorithmVendorId() throws FingerException {
		int[] retVal = new int[1];
		int nRet = nGetQualityAlgorithmVendorId(handle, retVal);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return retVal[0];
	}

	public void setQualityAlgorithmVendorId(int value) throws FingerException {
		int nRet = nSetQualityAlgorithmVendorId(handle, value);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	public int getStride() throws FingerException {
		int[] retVal = new int[1];
		int nRet = nGetStride(handle, retVal);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return retVal[0];
	}

	/**
	 * The native call fills a freshly constructed FingerTemplateRecord through its handle.
	 */
	public FingerTemplateRecord getTemplateRecord() throws FingerException {
		FingerTemplateRecord retVal = new FingerTemplateRecord();
		int nRet = nGetTemplateRecord(handle, retVal.getHandle());
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return retVal;
	}

	public int getVerticalResolution() throws FingerException {
		int[] retVal = new int[1];
		int nRet = nGetVerticalResolution(handle, retVal);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return retVal[0];
	}

	public void setVerticalResolution(int value) throws FingerException {
		int nRet = nSetVerticalResolution(handle, value);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	public int getVerticalScanResolution() throws FingerException {
		int[] retVal = new int[1];
		int nRet = nGetVerticalScanResolution(handle, retVal);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return retVal[0];
	}

	public void setVerticalScanResolution(int value) throws FingerException {
		int nRet = nSetVerticalScanResolution(handle, value);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	public int getViewNumber() throws FingerException {
		int[] retVal = new int[1];
		int nRet = nGetViewNumber(handle, retVal);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return retVal[0];
	}

	public void setViewNumber(int value) throws FingerException {
		int nRet = nSetViewNumber(handle, value);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	public int getWidth() throws FingerException {
		int[] retVal = new int[1];
		int nRet = nGetWidth(handle, retVal);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return retVal[0];
	}

	/**
	 * Both handles go to the native call, which writes the score into score[0]. A null image
	 * throws NullPointerException from getHandle before any native work.
	 */
	public float compare(FingerImage image) throws FingerException {
		float[] score = new float[1];
		int nRet = nCompare(handle, image.getHandle(), score);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return score[0];
	}

	/**
	 * bits, black and white are passed, in that order, as the native bitCount, brightness and
	 * contrast arguments.
	 */
	public void correctGamma(int bits, int black, float white) throws FingerException {
		int nRet = nCorrectGamma(handle, bits, black, white);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	/**
	 * count is handed to the native call together with this image only, and the float the native
	 * writes into scale[0] is returned.
	 */
	public float downscale(int count) throws FingerException {
		float[] scale = new float[1];
		int nRet = nDownscale(handle, count, scale);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return scale[0];
	}

	/**
	 * Passes the given image's handle as the second native argument, ahead of count, and returns
	 * the float written into scale[0].
	 */
	public float downscaleTo(FingerImage image, int count) throws FingerException {
		float[] scale = new float[1];
		int nRet = nDownscaleTo(handle, image.getHandle(), count, scale);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return scale[0];
	}

	/**
	 * The result is a freshly allocated, owned image, so the caller must close it. position
	 * reaches the native side as a plain int, not as a FingerPosition value.
	 */
	public FingerImage extractFinger(int position) throws FingerException {
		FingerImage image = new FingerImage();
		int nRet = nExtractFinger(handle, position, image.getHandle());
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return image;
	}

	/**
	 * The Rectangle is passed to the native side as a Java object rather than as separate
	 * coordinates, and the result is a new owned image.
	 */
	public FingerImage extractRoi(Rectangle roi) throws FingerException {
		FingerImage image = new FingerImage();
		int nRet = nExtractRoi(handle, roi, image.getHandle());
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return image;
	}

	/**
	 * Only this image's handle is passed, so any change lands in this image's native object. Both
	 * flags may be true at once.
	 */
	public void flip(boolean horizontal, boolean vertical) throws FingerException {
		int nRet = nFlip(handle, horizontal, vertical);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	/**
	 * The target must already exist, for example from new FingerImage(), because only its handle
	 * is supplied; its handle is passed last.
	 */
	public void flipTo(boolean horizontal, boolean vertical, FingerImage image) throws FingerException {
		int nRet = nFlipTo(handle, horizontal, vertical, image.getHandle());
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	/**
	 * The static factories share one order: allocate an owned empty image, then have the native
	 * side decode or copy the input into it before returning it.
	 */
	public static FingerImage fromBuffer(byte[] buffer, PixelFormat type) throws FingerException {
		FingerImage image = new FingerImage();
		int nRet = nFromBuffer(image.getHandle(), buffer, type.getValue());
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return image;
	}

	public static FingerImage fromFile(String path, PixelFormat type) throws FingerException {
		FingerImage image = new FingerImage();
		int nRet = nFromFile(image.getHandle(), path, type.getValue());
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return image;
	}

	/**
	 * in is the pixel format of the bytes in buffer and out the format requested for the image.
	 * width, height and stride are passed unchanged.
	 */
	public static FingerImage fromRawBuffer(byte[] buffer, int width, int height, int stride, PixelFormat in, PixelFormat out) throws FingerException {
		FingerImage image = new FingerImage();
		int nRet = nFromRawBuffer(image.getHandle(), buffer, width, height, stride, in.getValue(), out.getValue());
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return image;
	}

	/**
	 * The Y plane has its own stride, while the U and V planes share uvStride. type is the pixel
	 * format requested for the result.
	 */
	public static FingerImage fromYuvPlanes(byte[] y, byte[] u, byte[] v, int width, int height, int yStride, int uvStride, PixelFormat type) throws FingerException {
		FingerImage image = new FingerImage();
		int nRet = nFromYuvPlanes(image.getHandle(), y, u, v, width, height, yStride, uvStride, type.getValue());
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return image;
	}

	/**
	 * Width, height and the pixel format's integer value are passed to the native call for this
	 * image.
	 */
	public void reallocate(int width, int height, PixelFormat format) throws FingerException {
		int nRet = nReallocate(handle, width, height, format.getValue());
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	/**
	 * Only count is supplied; unlike downscale, no scale factor is reported back.
	 */
	public void rescale(int count) throws FingerException {
		int nRet = nRescale(handle, count);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	/**
	 * Changes this image through its own handle, whereas resizeTo also passes a second image's
	 * handle.
	 */
	public void resize(int width, int height) throws FingerException {
		int nRet = nResize(handle, width, height);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	public void resizeTo(int width, int height, FingerImage image) throws FingerException {
		int nRet = nResizeTo(handle, width, height, image.getHandle());
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	/**
	 * The angle goes to the native call as an int, unchanged.
	 */
	public void rotate(int angle) throws FingerException {
		int nRet = nRotate(handle, angle);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	public void rotateTo(int angle, FingerImage image) throws FingerException {
		int nRet = nRotateTo(handle, angle, image.getHandle());
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	/**
	 * Takes a single value, unlike the separate horizontal and vertical setters, and passes it to
	 * its own native function.
	 */
	public void setResolution(int resolution) throws FingerException {
		int nRet = nSetResolution(handle, resolution);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	/**
	 * Same size query as getData. format and compression are passed identically to both calls, so
	 * the size reported by the first call matches the output of the second. For example, a reply
	 * of 25000 allocates a 25000-byte array for the second call.
	 */
	public byte[] toBuffer(ImageFormat format, float compression) throws FingerException {
		int[] iLen = new int[1];
		byte[] buffer = null;
		iLen[0] = -1;
		int nRet = nToBuffer(handle, format.getValue(), compression, null, iLen);
		if (nRet == FingerError.INSUFFICIENT_BUFFER.getValue()) {
			buffer = new byte[iLen[0]];
			nRet = nToBuffer(handle, format.getValue(), compression, buffer, iLen);
		}
		// A first call that already returns success leaves buffer null, and null is returned.
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
		return buffer;
	}

	public void toBufferObject(ImageFormat format, float compression, ImageBuffer buffer) throws FingerException {
		// The caller's ImageBuffer is handed over by handle, so unlike toBuffer no Java-side size
		// query takes place.
		int nRet = nToBufferObject(handle, format.getValue(), compression, buffer.getHandle());
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	public void toFile(String path, float compression) throws FingerException {
		// Only the path and the compression value reach the native call; there is no format
		// argument.
		int nRet = nToFile(handle, path, compression);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	public void toRawBuffer(PixelFormat format, ImageBuffer buffer) throws FingerException {
		// Writes into the caller's ImageBuffer in the requested pixel format, identified to the
		// native side by its handle.
		int nRet = nToRawBuffer(handle, format.getValue(), buffer.getHandle());
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}

	public void transpose() throws FingerException {
		// The native call receives only this image's handle.
		int nRet = nTranspose(handle);
		if (nRet != FingerError.SUCCESS.getValue())
			throw new FingerException(nRet);
	}
}
