package eu.id3.face;

import java.io.Serializable;

/**
 * Face detector class used for all face detection operations
 * (detection, tracking, warm up and parameter getters / setters).
 *
 * Example of use:
 * @code
 * try (FaceDetector faceDetector = new FaceDetector()) {
 *     // Detect faces on a given image
 *     DetectedFaceList faces = faceDetector.detectFaces(myImage);
 * }
 * @endcode
 */
public class FaceDetector implements AutoCloseable, Serializable {

    /**
     * The only state is the native handle and the ownership flag; neither carries the native
     * object itself.
     */
    private static final long serialVersionUID = 1L;
    private transient boolean disposable;
    private transient long handle;

    static {
        // Runs once, when the class is first initialized and before any constructor, so the native
        // methods below are bound before first use.
        FaceNative.loadLibraries();
    }

    /**
     * Creates a new face detector.
     * Throws a FaceException if the native initialization fails.
     */
    public FaceDetector() throws FaceException {
        // Only instances built by this constructor own their native object; close disposes it only
        // when this flag is set.
        disposable = true;
        // The native call returns the new handle through a one-element array, as Java has no out
        // parameters for primitives.
        long[] handles = new long[1];

        int status = nInitialize(handles);
        // On failure the constructor throws before handle is assigned, so the caller never
        // receives a reference.
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
        handle = handles[0];
    }

    /**
     * Java native wrap constructor object used when handle is not disposable.
     */
    public FaceDetector(long handle) throws FaceException {
        // Wraps a handle owned elsewhere: close and finalize never dispose it, so its owner must
        // keep it alive while this wrapper is used.
        this.handle = handle;
        this.disposable = false;
    }

    /**
     * Automatically closes detector and then release its handle.
     */
    public void close() {
        // Non-owning wrappers leave the native object untouched.
        if (disposable) {
            // Get handle as table of 1 element
            long[] handles = {handle};
            // The returned status is not checked, so close never throws FaceException.
            nDispose(handles);

            // Release handle
            handle = handles[0];
        }
    }

    /**
     * Automatically closes detector on destructor and release its handle.
     */
    protected void finalize() {
        // Lets an owned object that was never closed still be disposed when it is finalized;
        // wrapped handles are skipped by the flag in close.
        close();
    }

    /**
     * Getter method of detector handle.
     */
    public long getHandle() {
        return handle;
    }

    /**
     * Getter of minimum amount of confidence needed to return a face.
     */
    public int getConfidenceThreshold() throws FaceException {
        // Each getter follows the same pattern: the native side writes the result into a
        // one-element array, which is read only after a success status.
        int[] confidenceLevel = new int[1];

        int status = nGetConfidenceThreshold(handle, confidenceLevel);
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
        return confidenceLevel[0];
    }

    /**
     * Setter of the minimum amount of confidence needed to return a face.
     */
    public void setConfidenceThreshold(int confidenceLevel) throws FaceException {
        // No range check on the Java side; the value goes to native code as given, and a
        // non-success status becomes FaceException.
        int status = nSetConfidenceThreshold(handle, confidenceLevel);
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
        // A null model throws NullPointerException before any native call.
        int status = nSetModel(handle, model.getValue());
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
    }

    /**
     * Getter of the non-maximum suppression intersection over union threshold value.
     */
    public int getNmsIouThreshold() throws FaceException {
        int[] nmsThreshold = new int[1];

        int status = nGetNmsIouThreshold(handle, nmsThreshold);
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
        return nmsThreshold[0];
    }

    /**
     * Setter of the non-maximum suppression intersection over union threshold value.
     */
    public void setNmsIouThreshold(int nmsThreshold) throws FaceException {
        int status = nSetNmsIouThreshold(handle, nmsThreshold);
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
    }

    /**
     * This method returns preferred processing unit for face detector instance.
     */
    public ProcessingUnit getProcessingUnit() throws FaceException {
        int[] value = new int[1];

        int status = nGetProcessingUnit(handle, value);
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
        return ProcessingUnit.fromValue(value[0]);
    }

    /**
     * This method allows to select preferred processing unit for face detector instance.
     */
    public void setProcessingUnit(ProcessingUnit processingUnit) throws FaceException {
        int status = nSetProcessingUnit(handle, processingUnit.getValue());
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
    }

    /**
     * Getter for the maximum of threads used for multithreaded operations.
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
     * Setter for the maximum of threads used for multithreaded operations.
     */
    public void setThreadCount(int threadCount) throws FaceException {
        int status = nSetThreadCount(handle, threadCount);
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
    }

    /**
     * Detects faces in the given image and returns them in a new DetectedFaceList.
     */
    public DetectedFaceList detectFaces(Image image) throws FaceException {
        // The list is allocated in Java and filled by native code through its handle; on failure
        // it is not returned.
        DetectedFaceList outDetectedFaceList = new DetectedFaceList();

        // A null image throws NullPointerException before the native call.
        int status = nDetectFaces(handle, image.getHandle(), outDetectedFaceList.getHandle());
        if (status != FaceError.SUCCESS.getValue()) {
            outDetectedFaceList.close();
            throw new FaceException(status);

        }
        return outDetectedFaceList;
    }

    /**
     * Tracks the given faces in the given image. The given list is used as input
     * and is updated with the tracked faces.
     */
    public void trackFaces(Image image, DetectedFaceList inAndOutDetectedFaceList) throws FaceException {
        // The same list is input and output; after success its contents are the tracked faces.
        int status = nTrackFaces(handle, image.getHandle(), inAndOutDetectedFaceList.getHandle());
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
    }

    /**
     * Warms up faces detections for the given image dimensions.
     */
    public void warmUp(int width, int height) throws FaceException {
        // Width and height are passed unchecked.
        int status = nWarmUp(handle, width, height);
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
    }

    // JNI native methods
    static native int nInitialize(long handles[]);

    static native int nDispose(long handles[]);

    static native int nGetConfidenceThreshold(long handle, int[] confidencePtr);
    static native int nSetConfidenceThreshold(long handle, int confidence);
    static native int nGetModel(long handle, int[] value);
    static native int nSetModel(long handle, int value);
    static native int nGetNmsIouThreshold(long handle, int[] nmsThresholdPtr);
    static native int nSetNmsIouThreshold(long handle, int nmsThreshold);
    static native int nGetProcessingUnit(long handle, int[] value);
    static native int nSetProcessingUnit(long handle, int processingUnit);
    static native int nGetThreadCount(long handle, int[] threadCountPtr);
    static native int nSetThreadCount(long handle, int threads);

    static native int nDetectFaces(long detectorHandle, long imageHandle, long detectedFaceListHandle);
    static native int nTrackFaces(long detectorHandle, long imageHandle, long detectedFaceListHandle);
    static native int nWarmUp(long handle, int width, int height);
}
