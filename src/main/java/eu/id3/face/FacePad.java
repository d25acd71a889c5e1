package eu.id3.face;

import java.io.Serializable;

/**
 * Wraps a native presentation-attack-detection object reached through handle. An instance made by
 * the no-argument constructor owns its native object and frees it in close. An instance built from
 * an existing handle never frees it.
 */
public class FacePad implements AutoCloseable, Serializable {
    private static final long serialVersionUID = 1L;

    static {
        // Every native method below needs the face libraries loaded. The static initializer runs
        // once, when the class loads, before any constructor or native call.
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
    public FacePad() throws FaceException {
        disposable = true;
        // A one-slot array acts as an out-parameter: the native side writes the new handle into
        // slot 0.
        long[] result = new long[]{0};
        int errorCode = nInitialize(result);
        // A nonzero code means initialization failed. The constructor throws, so the caller never
        // receives this instance.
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
    public FacePad(long handle) throws FaceException {
        // Wraps a handle owned elsewhere. With disposable false, close and finalize leave that
        // native object alone.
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
        // Runs close at garbage collection, for instances whose close was never called explicitly.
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
     * Gets the attack support detector confidence threshold.
     * @return attack support detector confidence threshold
     * @throws FaceException An error occurred while getting the attack support detector confidence threshold.
     */
    public int getAttackSupportDetectorConfidenceThreshold() throws FaceException {
        int[] result = new int[1];
        // The native side writes slot 0. Any code other than SUCCESS becomes a FaceException, and
        // slot 0 is then not returned.
        int errorCode = nGetAttackSupportDetectorConfidenceThreshold(handle, result);
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
        return result[0];
    }

    /**
     * Sets the attack support detector confidence threshold.
     *
     * @param value attack support detector confidence threshold.
     * @throws FaceException An error occurred while setting the attack support detector confidence threshold.
     */
    public void setAttackSupportDetectorConfidenceThreshold(int value) throws FaceException {
        int errorCode = nSetAttackSupportDetectorConfidenceThreshold(handle, value);
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
    }

    /**
     * Gets the minimum inter-ocular distance the color-based PAD engine accepts.
     * @return minimum inter-ocular distance the color-based PAD engine accepts.
     * @throws FaceException An error occurred while getting the minimum inter-ocular distance the color-based PAD engine accepts.
     */
    public int getColorPadMinimumIod() throws FaceException {
        int[] result = new int[1];
        int errorCode = nGetColorPadMinimumIod(handle, result);
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
        return result[0];
    }

    /**
     * Sets the minimum inter-ocular distance the color-based PAD engine accepts.
     *
     * @param value minimum inter-ocular distance the color-based PAD engine accepts.
     * @throws FaceException An error occurred while setting the minimum inter-ocular distance the color-based PAD engine accepts.
     */
    public void setColorPadMinimumIod(int value) throws FaceException {
        int errorCode = nSetColorPadMinimumIod(handle, value);
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
    }

    /**
     * Computes the blurriness score on the specified face in the specified image.
     *
     * @param image     Image having the face.
     * @param detection Detected face to analyze.
     * @return Blurriness score.
     * @throws FaceException An error occurred while computing the blurriness score.
     */
    public int computeBlurrinessScore(Image image, DetectedFace detection) throws FaceException {
        int[] result = new int[1];
        int errorCode = nComputeBlurrinessScore(handle, image.getHandle(), detection.getHandle(), result);
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
        return result[0];
    }

    /**
     * Computes the color-based score on the specified face in the specified image.
     *
     * @param image     Image having the face.
     * @param detection Detected face to analyze.
     * @return Color-based score.
     * @throws FaceException An error occurred while computing the color-based score.
     */
    public ColorBasedPadResult computeColorBasedScore(Image image, DetectedFace detection) throws FaceException {
        ColorBasedPadResult result = new ColorBasedPadResult();
        // The native side fills the fields of this caller-allocated object rather than returning a
        // new one.
        int errorCode = nComputeColorBasedScore(handle, image.getHandle(), detection.getHandle(), result);
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
        return result;
    }

    /**
     * Computes the depth-based score on the specified face in the specified image.
     *
     * @param image     Image having the face.
     * @param detection Detected face to analyze.
     * @return Depth-based score.
     * @throws FaceException An error occurred while computing the depth-based score.
     */
    public int computeDepthBasedScore(Image image, DetectedFace detection) throws FaceException {
        int[] result = new int[1];
        int errorCode = nComputeDepthBasedScore(handle, image.getHandle(), detection.getHandle(), result);
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
        return result[0];
    }

    /**
     * Detects an attack support around the specified face in the specified image.
     *
     * @param image     Image having the face.
     * @param detection Detected face to analyze.
     * @return Detected attack support.
     * @throws FaceException An error occurred while detecting the attack support.
     */
    public DetectedFaceAttackSupport detectAttackSupport(Image image, DetectedFace detection) throws FaceException {
        DetectedFaceAttackSupport result = new DetectedFaceAttackSupport();
        // The result object is allocated here and filled in place by the native call.
        int errorCode = nDetectAttackSupport(handle, image.getHandle(), detection.getHandle(), result);
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
        return result;
    }

    /**
     * Every native entry point returns an error code. Outputs come back through array or object
     * arguments.
     */
    static native int nInitialize(long[] result);

    static native int nDispose(long[] handle);

    static native int nGetAttackSupportDetectorConfidenceThreshold(long handle, int[] result);

    static native int nSetAttackSupportDetectorConfidenceThreshold(long handle, int value);

    static native int nGetColorPadMinimumIod(long handle, int[] result);

    static native int nSetColorPadMinimumIod(long handle, int value);

    static native int nComputeBlurrinessScore(long handle, long hImg, long hDetectedFace, int[] result);

    static native int nComputeColorBasedScore(long handle, long hImg, long hDetectedFace, ColorBasedPadResult result);

    static native int nComputeDepthBasedScore(long handle, long hImg, long hDetectedFace, int[] result);

    static native int nDetectAttackSupport(long handle, long hImg, long hDetectedFace, DetectedFaceAttackSupport result);
}
