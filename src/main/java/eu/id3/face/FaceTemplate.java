package eu.id3.face;

import java.io.Serializable;

/**
 * Wraps a native face template through handle. Ownership follows the disposable flag: instances
 * from the no-argument constructor free their native object, wrapped handles never do.
 */
public class FaceTemplate implements AutoCloseable, Serializable {
    private static final long serialVersionUID = 1L;

    static {
        FaceNative.loadLibraries();
    }

    /**
     * Handle this instance represents within the face engine.
     */
    private transient long handle;

    /**
     * True if the instance is disposable, false otherwise.
     */
    private transient boolean disposable;

    /**
     * Creates a new instance.
     *
     * @throws FaceException An error occurred while creating the instance.
     */
    public FaceTemplate() throws FaceException {
        disposable = true;
        long[] result = new long[]{0};
        int errorCode = nInitialize(result);
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
        this.handle = result[0];
    }

    /**
     * Creates a new instance of the specified handle.
     *
     * @param handle handle of this instance.
     * @throws FaceException An error occurred while creating the instance.
     */
    public FaceTemplate(long handle) throws FaceException {
        this.handle = handle;
        disposable = false;
    }

    /**
     * Frees the native resource this instance represents if this is allowed
     * (disposable objects only).
     */
    @Override
    public void close() {
        if (disposable) {
            long[] handles = new long[]{handle};
            nDispose(handles);
            handle = handles[0];
        }
    }

    /**
     * Frees the native resource held by this instance if this is allowed
     * (disposable objects only).
     */
    @Override
    protected void finalize() {
        close();
    }

    /**
     * Returns the handle of this instance in the face engine; use this only if
     * you know what you are doing
     *
     * @return handle of this instance in the face engine.
     */
    public long getHandle() {
        return handle;
    }

    /**
     * Makes a new copy of this object.
     *
     * @return newly made copy, null if the copy could not be made.
     * @throws FaceException An error occurred while cloning this instance.
     */
    @Override
    public FaceTemplate clone() throws FaceException {
        // The copy first gets its own native object, then the native side copies this template
        // into it. A copy failure returns null instead of throwing.
        FaceTemplate item = new FaceTemplate();
        int errorCode = nCopyTo(handle, item.getHandle());
        if (errorCode != FaceError.SUCCESS.getValue()) {
            item.close();
            return null;

        } else {
            return item;
        }
    }

    /**
     * Gets the format of this template.
     *
     * @return format of this template.
     * @throws FaceException An error occurred while getting the format of this template.
     */
    public FaceTemplateFormat getFormat() throws FaceException {
        int[] result = new int[1];
        int errorCode = nGetFormat(handle, result);
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
        // A format code with no matching constant throws IllegalArgumentException, not
        // FaceException.
        return FaceTemplateFormat.fromValue(result[0]);
    }

    /**
     * Gets the quality of this template.
     *
     * @return quality of this template.
     * @throws FaceException An error occurred while getting the quality of this template.
     */
    public int getQuality() throws FaceException {
        int[] result = new int[1];
        int errorCode = nGetQuality(handle, result);
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
        return result[0];
    }

    /**
     * Constructs a new face template instance from the specified buffer.
     *
     * @param data Face template data buffer.
     * @return newly constructed instance.
     * @throws FaceException An error occurred while reading the template from the buffer.
     */
    public static FaceTemplate fromBuffer(byte[] data) throws FaceException {
        // An empty template is allocated first and the native side fills it from data. Any failure
        // throws FaceException.
        FaceTemplate result = new FaceTemplate();
        int errorCode = nFromBuffer(result.getHandle(), data);
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
        return result;
    }

    /**
     * Constructs a new face template instance from the specified file.
     *
     * @param path Face template file to read.
     * @return newly constructed instance.
     * @throws FaceException An error occurred while reading the template from the file.
     */
    public static FaceTemplate fromFile(String path) throws FaceException {
        FaceTemplate result = new FaceTemplate();
        int errorCode = nFromFile(result.getHandle(), path);
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
        return result;
    }

    /**
     * Converts the face template to the ISO/IEC 19794-5 standard biometric data type (BDT)
     * format.
     *
     * @return Template bytes in ISO/IEC 19794-5 BDT format.
     * @throws FaceException An error occurred while converting the face template to the ISO/IEC 19794-5 BDT format.
     */
    public byte[] toBdt() throws FaceException {
        // Two-pass size query. The first call passes a null buffer and a size of -1. On
        // INSUFFICIENT_BUFFER the native side has written the required byte count into size[0].
        // For example, if it writes 1200, a 1200-byte array is allocated and the second call fills
        // it.
        byte[] output = null;
        int errorCode;
        int[] size = {-1};
        errorCode = nToBdt(handle, output, size);
        if (errorCode == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            output = new byte[size[0]];
            errorCode = nToBdt(handle, output, size);
        }
        // If the first call already returned SUCCESS, output is still null and null is returned.
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
        return output;
    }

    /**
     * Advanced method to return a slice of the internal data of the template.
     *
     * @param bitOffset Bit offset in the template to start the slice.
     * @param bitSize   Size of the slice in bits.
     * @return Template bytes.
     * @throws FaceException An error occurred while getting the slice.
     */
    public byte[] toBit(int bitOffset, int bitSize) throws FaceException {
        int errorCode;
        byte[] output = null;
        int[] size = {-1};
        // Same two-pass sizing as toBdt. size[0] counts bytes of output, while bitOffset and
        // bitSize count bits of the template.
        errorCode = nToBit(handle, bitOffset, bitSize, output, size);
        if (errorCode == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            output = new byte[size[0]];
            errorCode = nToBit(handle, bitOffset, bitSize, output, size);
        }
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
        return output;
    }

    /**
     * Converts the face template to a byte array.
     *
     * @return Template bytes.
     * @throws FaceException An error occurred while converting the face template to a buffer.
     */
    public byte[] toBuffer() throws FaceException {
        byte[] output = null;
        int errorCode;
        int[] size = {-1};
        // Same two-pass sizing: the null-buffer call reports the needed length, then a second call
        // fills an array of exactly that length.
        errorCode = nToBuffer(handle, output, size);
        if (errorCode == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            output = new byte[size[0]];
            errorCode = nToBuffer(handle, output, size);
        }
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
        return output;
    }

    /**
     * Saves the current template to the specified file.
     *
     * @param path Template file to export to.
     * @throws FaceException An error occurred while saving this instance.
     */
    public void toFile(String path) throws FaceException {
        int errorCode = nToFile(handle, path);
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
    }

    /**
     * Updates the template with another , to allow for incremental template
     * construction or fusion.
     *
     * @param value Face template to include.
     * @throws FaceException An error occurred while updating this instance.
     */
    public void update(FaceTemplate value) throws FaceException {
        // value is only read through its handle. It is not closed here, and the caller keeps
        // ownership of it.
        int errorCode = nUpdate(handle, value.getHandle());
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
    }

    static native int nInitialize(long[] result);

    static native int nDispose(long[] handle);

    static native int nCopyTo(long handle, long destination);

    static native int nGetFormat(long handle, int[] result);

    static native int nGetQuality(long handle, int[] result);

    static native int nFromBuffer(long handle, byte[] data);

    static native int nFromFile(long handle, String path);

    static native int nToBdt(long handle, byte[] output, int[] size);

    static native int nToBit(long handle, int bitOffset, int bitSize, byte[] output, int[] size);

    static native int nToBuffer(long handle, byte[] output, int[] size);

    static native int nToFile(long handle, String path);

    static native int nUpdate(long handle, long hFaceTemplate);
}
