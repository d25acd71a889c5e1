package eu.id3.finger;

import java.io.Serializable;

/**
 * Wraps a native template by its handle. Each accessor throws FingerException on any status other
 * than SUCCESS. Instances from the no-argument constructor own the native object and free it on
 * close. Instances that wrap an existing handle never free it.
 */
public class FingerTemplate implements AutoCloseable, Serializable {
    static {
        // Loads the native libraries at class initialization, before any native method below is
        // called.
        FingerNative.loadLibraries();
    }

    private static final long serialVersionUID = 1L;

    private transient long handle;

    private transient boolean disposable;

    /**
     * Creates a new <c>FingerTemplate</c> instance.
     * @exception FingerException if an error occurs.
     */
    public FingerTemplate() throws FingerException {
        disposable = true;

        long handles[] = new long[1];

        // The new handle comes back through the one-element array. Any nonzero status throws
        // before the handle field is assigned.
        int ret = nInitialize(handles);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        handle = handles[0];
    }

    /**
     * Creates a new <c>FingerTemplate</c> instance.
     * @param handle A handle to the SDK object.
     * @exception FingerException if an error occurs.
     */
    public FingerTemplate(long handle) throws FingerException {
        this.handle = handle;

        // The caller keeps ownership of this handle, so close and finalize leave it untouched.
        disposable = false;
    }

    /**
     * Disposes the underlying native instance of the SDK object.
     */
    public void close() {
        if (disposable) {
            long handles[] = { handle };

            // The value nDispose writes back replaces the field, so a later close passes that
            // value rather than the released one.
            nDispose(handles);

            handle = handles[0];
        }
    }

    /**
     * Disposes the underlying native instance of the SDK object.
     */
    @SuppressWarnings("deprecation")
    protected void finalize() {
        // Runs close on collection, so close can run a second time after an explicit call.
        close();
    }

    /**
     * Retrieves a handle to the <c>FingerTemplate</c> object.
     * @return The handle with type <c>long</c>.
     */
    public long getHandle() {
        return handle;
    }

    /**
     * Creates and returns a copy of this object.
     * @return A copy of this object, or <c>null</c> if the copy failed.
     * @exception FingerException if an error occurs.
     */
    public FingerTemplate clone() throws FingerException {
        // The copy target is a new template made by the no-argument constructor. nCopyTo fills it
        // from this template's handle, and only that constructor can throw here.
        FingerTemplate returnValue = new FingerTemplate();

        int ret = nCopyTo(this.handle, returnValue.getHandle());
        // A failed copy gives null instead of an exception, so callers must check the result
        // before using it.
        if (ret != FingerError.SUCCESS.getValue()) return null;

        return returnValue;
    }

    /**
     * Gets the certification list of the capture device.
     * @return A <c>FingerCaptureDeviceCertificationList</c> object with the certification list.
     * @exception FingerException if an error occurs.
     */
    public FingerCaptureDeviceCertificationList getCaptureDeviceCertificationList() throws FingerException {
        // A new list object is created on every call, and its handle is handed to the native side
        // to fill.
        FingerCaptureDeviceCertificationList returnValue = new FingerCaptureDeviceCertificationList();

        int ret = nGetCaptureDeviceCertificationList(handle, returnValue.getHandle());
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return returnValue;
    }

    /**
     * Gets the technology of the capture device.
     * @return The capture device technology.
     * @exception FingerException if an error occurs.
     */
    public FingerCaptureDeviceTechnology getCaptureDeviceTechnology() throws FingerException {
        int[] returnValues = new int[1];

        int ret = nGetCaptureDeviceTechnology(handle, returnValues);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return FingerCaptureDeviceTechnology.fromValue(returnValues[0]);
    }

    /**
     * Sets the technology of the capture device.
     * @param value The capture device technology.
     * @exception FingerException if an error occurs.
     */
    public void setCaptureDeviceTechnology(FingerCaptureDeviceTechnology value) throws FingerException {
        // A null technology throws NullPointerException here, before the native call.
        int ret = nSetCaptureDeviceTechnology(handle, value.getValue());
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);
    }

    /**
     * Gets the type of capture device.
     * @return The type of capture device.
     * @exception FingerException if an error occurs.
     */
    public int getCaptureDeviceType() throws FingerException {
        int[] returnValues = new int[1];

        int ret = nGetCaptureDeviceType(handle, returnValues);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return returnValues[0];
    }

    /**
     * Sets the type of capture device.
     * @param value The type of capture device.
     * @exception FingerException if an error occurs.
     */
    public void setCaptureDeviceType(int value) throws FingerException {
        int ret = nSetCaptureDeviceType(handle, value);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);
    }

    /**
     * Gets the vendor identifier of the capture device.
     * @return The vendor of the capture device.
     * @exception FingerException if an error occurs.
     */
    public int getCaptureDeviceVendorId() throws FingerException {
        int[] returnValues = new int[1];

        int ret = nGetCaptureDeviceVendorId(handle, returnValues);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return returnValues[0];
    }

    /**
     * Sets the vendor identifier of the capture device.
     * @param value The vendor of the capture device.
     * @exception FingerException if an error occurs.
     */
    public void setCaptureDeviceVendorId(int value) throws FingerException {
        int ret = nSetCaptureDeviceVendorId(handle, value);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);
    }

    /**
     * Gets the CBEFF product identifier.
     * @return The product identifier for the CBEFF ID.
     * @exception FingerException if an error occurs.
     */
    public int getCbeffProductId() throws FingerException {
        int[] returnValues = new int[1];

        int ret = nGetCbeffProductId(handle, returnValues);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return returnValues[0];
    }

    /**
     * Sets the CBEFF product identifier.
     * @param value The product identifier for the CBEFF ID.
     * @exception FingerException if an error occurs.
     */
    public void setCbeffProductId(int value) throws FingerException {
        int ret = nSetCbeffProductId(handle, value);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);
    }

    /**
     * Gets the source data formats of the template.
     * @return The source data formats of the <c>FingerTemplate</c> object.
     * @exception FingerException if an error occurs.
     */
    public FingerDataFormats getDataFormats() throws FingerException {
        FingerDataFormats returnValue = new FingerDataFormats();

        // This getter passes the Java object itself rather than a handle, so the native side
        // writes into its fields directly.
        int ret = nGetDataFormats(handle, returnValue);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return returnValue;
    }

    /**
     * Gets the extended data of the template.
     * @return The extended data.
     * @exception FingerException if an error occurs.
     */
    public byte[] getExtendedData() throws FingerException {
        // First call queries the required size, second call fills the buffer.
        int[] returnSize = { -1 };
        // Stays null unless the native side reports INSUFFICIENT_BUFFER. If the first call returns
        // SUCCESS, null is returned.
        byte[] returnValue = null;

        int ret = nGetExtendedData(handle, null, returnSize);
        // INSUFFICIENT_BUFFER means returnSize now holds the needed byte count. For example, a
        // reported 120 allocates a 120-byte array, and the call is repeated with that array and
        // size. Any status other than SUCCESS after either call throws.
        if (ret == FingerError.INSUFFICIENT_BUFFER.getValue()) {
            returnValue = new byte[returnSize[0]];
            ret = nGetExtendedData(handle, returnValue, returnSize);
        }
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return returnValue;
    }

    /**
     * Gets the image horizontal resolution of a <c>FingerTemplate</c> object.
     * @return The image horizontal resolution of a <c>FingerTemplate</c> object.
     * @exception FingerException if an error occurs.
     */
    public int getHorizontalResolution() throws FingerException {
        int[] returnValues = new int[1];

        int ret = nGetHorizontalResolution(handle, returnValues);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return returnValues[0];
    }

    /**
     * Sets the image horizontal resolution of a <c>FingerTemplate</c> object.
     * @param value The image horizontal resolution of a <c>FingerTemplate</c> object.
     * @exception FingerException if an error occurs.
     */
    public void setHorizontalResolution(int value) throws FingerException {
        int ret = nSetHorizontalResolution(handle, value);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);
    }

    /**
     * Gets the height of the source image from which the finger template was created.
     * @return The image height value.
     * @exception FingerException if an error occurs.
     */
    public int getImageHeight() throws FingerException {
        int[] returnValues = new int[1];

        int ret = nGetImageHeight(handle, returnValues);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return returnValues[0];
    }

    /**
     * Sets the height of the source image from which the finger template was created.
     * @param value The image height value.
     * @exception FingerException if an error occurs.
     */
    public void setImageHeight(int value) throws FingerException {
        int ret = nSetImageHeight(handle, value);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);
    }

    /**
     * Gets the width of the source image from which the finger template was created.
     * @return The image width value.
     * @exception FingerException if an error occurs.
     */
    public int getImageWidth() throws FingerException {
        int[] returnValues = new int[1];

        int ret = nGetImageWidth(handle, returnValues);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return returnValues[0];
    }

    /**
     * Sets the width of the source image from which the finger template was created.
     * @param value The image width value.
     * @exception FingerException if an error occurs.
     */
    public void setImageWidth(int value) throws FingerException {
        int ret = nSetImageWidth(handle, value);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);
    }

    /**
     * Gets the impression type of an image.
     * @return The image impression type.
     * @exception FingerException if an error occurs.
     */
    public FingerImpressionType getImpressionType() throws FingerException {
        int[] returnValues = new int[1];

        int ret = nGetImpressionType(handle, returnValues);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return FingerImpressionType.fromValue(returnValues[0]);
    }

    /**
     * Sets the impression type of an image.
     * @param value The image impression type.
     * @exception FingerException if an error occurs.
     */
    public void setImpressionType(FingerImpressionType value) throws FingerException {
        // A null impression type throws NullPointerException here, before the native call.
        int ret = nSetImpressionType(handle, value.getValue());
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);
    }

    /**
     * Gets the minutia list of a <c>FingerTemplate</c> object.
     * @return A <c>FingerMinutiaList</c> object with the minutia list.
     * @exception FingerException if an error occurs.
     */
    public FingerMinutiaList getMinutiaList() throws FingerException {
        // A new minutia list is created on every call, and its handle is handed to the native side
        // to fill.
        FingerMinutiaList returnValue = new FingerMinutiaList();

        int ret = nGetMinutiaList(handle, returnValue.getHandle());
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return returnValue;
    }

    /**
     * Gets the finger position of the template.
     * @return The <c>FingerPosition</c> enumerated value of the finger.
     * @exception FingerException if an error occurs.
     */
    public FingerPosition getPosition() throws FingerException {
        int[] returnValues = new int[1];

        int ret = nGetPosition(handle, returnValues);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return FingerPosition.fromValue(returnValues[0]);
    }

    /**
     * Sets the finger position of the template.
     * @param value The <c>FingerPosition</c> enumerated value of the finger.
     * @exception FingerException if an error occurs.
     */
    public void setPosition(FingerPosition value) throws FingerException {
        // A null position throws NullPointerException here, before the native call.
        int ret = nSetPosition(handle, value.getValue());
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);
    }

    /**
     * Gets the biometric quality of a <c>FingerTemplate</c> object.
     * @return The quality value.
     * @exception FingerException if an error occurs.
     */
    public int getQuality() throws FingerException {
        int[] returnValues = new int[1];

        int ret = nGetQuality(handle, returnValues);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return returnValues[0];
    }

    /**
     * Sets the biometric quality of a <c>FingerTemplate</c> object.
     * @param value The quality value.
     * @exception FingerException if an error occurs.
     */
    public void setQuality(int value) throws FingerException {
        int ret = nSetQuality(handle, value);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);
    }

    /**
     * Gets the identifier for the algorithm that produced the quality score.
     * @return The quality algorithm identifier.
     * @exception FingerException if an error occurs.
     */
    public int getQualityAlgorithmId() throws FingerException {
        int[] returnValues = new int[1];

        int ret = nGetQualityAlgorithmId(handle, returnValues);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return returnValues[0];
    }

    /**
     * Sets the identifier for the algorithm that produced the quality score.
     * @param value The quality algorithm identifier.
     * @exception FingerException if an error occurs.
     */
    public void setQualityAlgorithmId(int value) throws FingerException {
        int ret = nSetQualityAlgorithmId(handle, value);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);
    }

    /**
     * Gets the vendor of the algorithm that produced the quality score.
     * @return The quality algorithm vendor identifier.
     * @exception FingerException if an error occurs.
     */
    public int getQualityAlgorithmVendorId() throws FingerException {
        int[] returnValues = new int[1];

        int ret = nGetQualityAlgorithmVendorId(handle, returnValues);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return returnValues[0];
    }

    /**
     * Sets the vendor of the algorithm that produced the quality score.
     * @param value The quality algorithm vendor identifier.
     * @exception FingerException if an error occurs.
     */
    public void setQualityAlgorithmVendorId(int value) throws FingerException {
        int ret = nSetQualityAlgorithmVendorId(handle, value);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);
    }

    /**
     * Gets the ridge ending type.
     * @return The type of ridge ending.
     * @exception FingerException if an error occurs.
     */
    public int getRidgeEndingType() throws FingerException {
        int[] returnValues = new int[1];

        int ret = nGetRidgeEndingType(handle, returnValues);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return returnValues[0];
    }

    /**
     * Sets the ridge ending type.
     * @param value The type of ridge ending.
     * @exception FingerException if an error occurs.
     */
    public void setRidgeEndingType(int value) throws FingerException {
        int ret = nSetRidgeEndingType(handle, value);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);
    }

    /**
     * Gets the image vertical resolution of a <c>FingerTemplate</c> object.
     * @return The image vertical resolution.
     * @exception FingerException if an error occurs.
     */
    public int getVerticalResolution() throws FingerException {
        int[] returnValues = new int[1];

        int ret = nGetVerticalResolution(handle, returnValues);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return returnValues[0];
    }

    /**
     * Sets the image vertical resolution of a <c>FingerTemplate</c> object.
     * @param value The image vertical resolution.
     * @exception FingerException if an error occurs.
     */
    public void setVerticalResolution(int value) throws FingerException {
        int ret = nSetVerticalResolution(handle, value);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);
    }

    /**
     * Gets the view number.
     * @return The view number.
     * @exception FingerException if an error occurs.
     */
    public int getViewNumber() throws FingerException {
        int[] returnValues = new int[1];

        int ret = nGetViewNumber(handle, returnValues);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return returnValues[0];
    }

    /**
     * Sets the view number.
     * @param value The view number.
     * @exception FingerException if an error occurs.
     */
    public void setViewNumber(int value) throws FingerException {
        int ret = nSetViewNumber(handle, value);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);
    }

    /**
     * Creates a <c>FingerTemplate</c> object from data in a buffer.
     * @param format The format of the template data in the buffer.
     * @param buffer The buffer to read from.
     * @return The new <c>FingerTemplate</c> object.
     * @exception FingerException if an error occurs.
     */
    public static FingerTemplate fromBuffer(FingerTemplateFormat format, byte[] buffer) throws FingerException {
        // The template is created first so the native side can load into its handle. On a failing
        // status the exception is thrown and the template is not returned. A null format throws
        // NullPointerException before the native call.
        FingerTemplate returnValue = new FingerTemplate();

        int ret = nFromBuffer(returnValue.getHandle(), format.getValue(), buffer);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return returnValue;
    }

    /**
     * Creates a <c>FingerTemplate</c> object from data in a file.
     * @param format The format of the template data in the file.
     * @param path The path and the name of the file to read from.
     * @return The new <c>FingerTemplate</c> object.
     * @exception FingerException if an error occurs.
     */
    public static FingerTemplate fromFile(FingerTemplateFormat format, String path) throws FingerException {
        // Same order as fromBuffer: create the template, load into it, then check the status. The
        // path string is passed unchanged to the native side.
        FingerTemplate returnValue = new FingerTemplate();

        int ret = nFromFile(returnValue.getHandle(), format.getValue(), path);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return returnValue;
    }

    /**
     * Prunes the minutiae of the finger template.
     * @param method The method to use for pruning.
     * @param isoQuality The ISO quality threshold.
     * @exception FingerException if an error occurs.
     */
    public void prune(PruningMethod method, int isoQuality) throws FingerException {
        // isoQuality is not range-checked here, so the native side decides which values it
        // accepts. A null method throws NullPointerException first.
        int ret = nPrune(handle, method.getValue(), isoQuality);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);
    }

    /**
     * Writes the contents of the template to a Browsable Data Table.
     * @return The resulting buffer.
     * @exception FingerException if an error occurs.
     */
    public byte[] toBdt() throws FingerException {
        // First call queries the required size, second call fills the buffer.
        int[] returnSize = { -1 };
        // Stays null unless the native side reports INSUFFICIENT_BUFFER. If the first call returns
        // SUCCESS, null is returned.
        byte[] returnValue = null;

        int ret = nToBdt(handle, null, returnSize);
        // Same size-then-fill protocol as getExtendedData: the reported size sets the array length
        // for the second call.
        if (ret == FingerError.INSUFFICIENT_BUFFER.getValue()) {
            returnValue = new byte[returnSize[0]];
            ret = nToBdt(handle, returnValue, returnSize);
        }
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return returnValue;
    }

    /**
     * Writes the contents of the template to a BIT buffer.
     * @param provider The BIT provider.
     * @param owner The biometric block owner.
     * @param type The product type.
     * @return The resulting buffer.
     * @exception FingerException if an error occurs.
     */
    public byte[] toBit(int provider, int owner, int type) throws FingerException {
        // First call queries the required size, second call fills the buffer.
        int[] returnSize = { -1 };
        byte[] returnValue = null;

        // The same provider, owner and type go to both calls, so the size query and the fill
        // describe the same output.
        int ret = nToBit(handle, provider, owner, type, null, returnSize);
        if (ret == FingerError.INSUFFICIENT_BUFFER.getValue()) {
            returnValue = new byte[returnSize[0]];
            ret = nToBit(handle, provider, owner, type, returnValue, returnSize);
        }
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return returnValue;
    }

    /**
     * Serializes the template to a byte array.
     * @param format The format to use for this template.
     * @return The serialized template.
     * @exception FingerException if an error occurs.
     */
    public byte[] toBuffer(FingerTemplateFormat format) throws FingerException {
        // The size starts at -1 and is read only after the native side reports
        // INSUFFICIENT_BUFFER. If the first call returns SUCCESS, no buffer is allocated and null
        // is returned.
        int[] returnSize = { -1 };
        byte[] returnValue = null;

        // A null buffer asks only for the required size. The same format is passed to both calls,
        // so the reported size matches the data written on the second call.
        int ret = nToBuffer(handle, format.getValue(), null, returnSize);
        if (ret == FingerError.INSUFFICIENT_BUFFER.getValue()) {
            returnValue = new byte[returnSize[0]];
            ret = nToBuffer(handle, format.getValue(), returnValue, returnSize);
        }
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return returnValue;
    }

    /**
     * Serializes the template to a file.
     * @param format The format to use for this template.
     * @param path The path and the name of the file to which this finger template will be exported.
     * @exception FingerException if an error occurs.
     */
    public void toFile(FingerTemplateFormat format, String path) throws FingerException {
        // The path is passed unchanged, and a null format throws NullPointerException before the
        // native call.
        int ret = nToFile(handle, format.getValue(), path);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);
    }

    static native int nCopyTo(long handle, long template);
    static native int nDispose(long[] handles);
    static native int nFromBuffer(long handle, int format, byte[] buffer);
    static native int nFromFile(long handle, int format, String path);
    static native int nGetCaptureDeviceCertificationList(long handle, long list);
    static native int nGetCaptureDeviceTechnology(long handle, int[] returnValues);
    static native int nGetCaptureDeviceType(long handle, int[] returnValues);
    static native int nGetCaptureDeviceVendorId(long handle, int[] returnValues);
    static native int nGetCbeffProductId(long handle, int[] returnValues);
    static native int nGetDataFormats(long handle, FingerDataFormats returnValue);
    static native int nGetExtendedData(long handle, byte[] buffer, int[] bufferSize);
    static native int nGetHorizontalResolution(long handle, int[] returnValues);
    static native int nGetImageHeight(long handle, int[] returnValues);
    static native int nGetImageWidth(long handle, int[] returnValues);
    static native int nGetImpressionType(long handle, int[] returnValues);
    static native int nGetMinutiaList(long handle, long list);
    static native int nGetPosition(long handle, int[] returnValues);
    static native int nGetQuality(long handle, int[] returnValues);
    static native int nGetQualityAlgorithmId(long handle, int[] returnValues);
    static native int nGetQualityAlgorithmVendorId(long handle, int[] returnValues);
    static native int nGetRidgeEndingType(long handle, int[] returnValues);
    static native int nGetVerticalResolution(long handle, int[] returnValues);
    static native int nGetViewNumber(long handle, int[] returnValues);
    static native int nInitialize(long[] handles);
    static native int nPrune(long handle, int method, int isoQuality);
    static native int nSetCaptureDeviceTechnology(long handle, int value);
    static native int nSetCaptureDeviceType(long handle, int value);
    static native int nSetCaptureDeviceVendorId(long handle, int value);
    static native int nSetCbeffProductId(long handle, int value);
    static native int nSetHorizontalResolution(long handle, int value);
    static native int nSetImageHeight(long handle, int value);
    static native int nSetImageWidth(long handle, int value);
    static native int nSetImpressionType(long handle, int value);
    static native int nSetPosition(long handle, int value);
    static native int nSetQuality(long handle, int value);
    static native int nSetQualityAlgorithmId(long handle, int value);
    static native int nSetQualityAlgorithmVendorId(long handle, int value);
    static native int nSetRidgeEndingType(long handle, int value);
    static native int nSetVerticalResolution(long handle, int value);
    static native int nSetViewNumber(long handle, int value);
    static native int nToBdt(long handle, byte[] buffer, int[] bufferSize);
    static native int nToBit(long handle, int provider, int owner, int type, byte[] buffer, int[] bufferSize);
    static native int nToBuffer(long handle, int format, byte[] buffer, int[] bufferSize);
    static native int nToFile(long handle, int format, String path);
}
