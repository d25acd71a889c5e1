package eu.id3.face;

import java.io.Serializable;

/**
 * Wraps a native face encoder used for quality assessment and template creation. Ownership works
 * as in FaceDetector: only instances built by the no-argument constructor dispose their handle.
 */
public class FaceEncoder implements AutoCloseable, Serializable {

    private static final long serialVersionUID = 1L;
    private transient boolean disposable;
    private transient long handle;

    static {
        // Loads the native libraries once, before any native method of this class is bound.
        FaceNative.loadLibraries();
    }

    /**
     * Creates a new face encoder.
     * Throws a FaceException if the native initialization fails.
     */
    public FaceEncoder() throws FaceException {
        // Marks this instance as owner of the native object that close disposes.
        disposable = true;
        long[] handles = new long[1];

        // The new handle comes back in the one-element array; on failure handle is never assigned.
        int status = nInitialize(handles);
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
        handle = handles[0];
    }

    /**
     * Java native wrap constructor object used when handle is not disposable.
     */
    public FaceEncoder(long handle) throws FaceException {
        // Borrowed handle: close never disposes it, so its owner must outlive this wrapper.
        this.handle = handle;
        this.disposable = false;
    }

    /**
     * Automatically closes encoder and then release its handle.
     */
    public void close() {
        if (disposable) {
            // Get handle as table of 1 element
            long[] handles = {handle};
            // Status is ignored, so close never throws.
            nDispose(handles);

            // Release handle
            handle = handles[0];
        }
    }

    /**
     * Automatically closes encoder on destructor and release its handle.
     */
    protected void finalize() {
        // Covers owned encoders that were never closed.
        close();
    }

    /**
     * Getter method of encoder handle.
     */
    public long getHandle() {
        return handle;
    }

    /**
     * This method returns minimum IOD accepted by the encoder.
     */
    public int getMinimalIod() throws FaceException {
        int[] minimalIod = new int[1];

        int status = nGetMinimalIod(handle, minimalIod);
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
        return minimalIod[0];
    }

    /**
     * This method sets minimum IOD accepted by the encoder.
     */
    public void setMinimalIod(int minimalIod) throws FaceException {
        // Passed to native code unchecked; a rejected value surfaces as FaceException.
        int status = nSetMinimalIod(handle, minimalIod);
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
    }

    /**
     * Getter of underlying learning strategy.
     */
    public FaceModel getModel() throws FaceException {
        int[] value = new int[1];

        int status = nGetModel(handle, value);
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
        return FaceModel.fromValue(value[0]);
    }

    /**
     * Setter of underlying learning strategy.
     */
    public void setModel(FaceModel model) throws FaceException {
        int status = nSetModel(handle, model.getValue());
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
    }

    /**
     * This method returns preferred processing unit for face encoder instance.
     */
    public ProcessingUnit getProcessingUnit() throws FaceException {
        int[] processingUnit = new int[1];

        int status = nGetProcessingUnit(handle, processingUnit);
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
        return ProcessingUnit.fromValue(processingUnit[0]);
    }

    /**
     * This method allows to select preferred processing unit for face encoder instance.
     */
    public void setProcessingUnit(ProcessingUnit processingUnit) throws FaceException {
        int status = nSetProcessingUnit(handle, processingUnit.getValue());
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
    }

    /**
     * Returns the maximum threads used for multithreaded operations.
     */
    public int getThreadCount() throws FaceException {
        int[] threadCount = new int[1];

        int status = nGetThreadCount(handle, threadCount);
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
        return threadCount[0];
    }

    /**
     * Sets the maximum threads used for multithreaded operations.
     */
    public void setThreadCount(int threadCount) throws FaceException {
        int status = nSetThreadCount(handle, threadCount);
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
    }

    /**
     * Assesses the quality of a face in an image. The higher the quality is, the better.
     */
    public int computeQuality(Image image, DetectedFace detectedFace) throws FaceException {
        // Filled by native code only on success; read after the status check.
        int[] quality = new int[1];

        // A null image or detectedFace throws NullPointerException before the native call.
        int status = nComputeQuality(handle, image.getHandle(), detectedFace.getHandle(), quality);
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
        return quality[0];
    }

    /**
     * Creates a template for a detected face in a given image.
     */
    public FaceTemplate createTemplate(Image image, DetectedFace detectedFace) throws FaceException {
        // The template is created in Java and filled through its handle; on failure it is not
        // returned.
        FaceTemplate faceTemplate = new FaceTemplate();

        int status = nCreateTemplate(handle, image.getHandle(), detectedFace.getHandle(), faceTemplate.getHandle());
        if (status != FaceError.SUCCESS.getValue()) {
            faceTemplate.close();
            throw new FaceException(status);
        }
        return faceTemplate;

    }

    /**
     * Warms up face encoding.
     */
    public void warmUp() throws FaceException {
        // Takes no image size, unlike the detector's warm-up.
        int status = nWarmUp(handle);
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
    }

    // JNI native methods
    static native int nInitialize(long handles[]);

    static native int nDispose(long handles[]);
    static native int nGetMinimalIod(long handle, int[] value);
    static native int nSetMinimalIod(long handle, int value);
    static native int nGetModel(long handle, int[] value);
    static native int nSetModel(long handle, int value);
    static native int nGetProcessingUnit(long handle, int[] processingUnitPtr);
    static native int nSetProcessingUnit(long handle, int processingUnit);
    static native int nGetThreadCount(long handle, int[] threadCount);
    static native int nSetThreadCount(long handle, int threadCount);

    static native int nComputeQuality(long faceEncoderHandle,
            long imageHandle, long detectedFaceHandle, int[] quality);
    static native int nCreateTemplate(long faceEncoderHandle,
            long imageHandle, long detectedFaceHandle, long templateHandle);
    static native int nWarmUp(long handle);
}
