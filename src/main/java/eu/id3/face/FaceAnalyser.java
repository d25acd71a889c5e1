package eu.id3.face;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 
 * This class is used to compute properties of one face detected in a picture.
 *
 */
public class FaceAnalyser implements AutoCloseable, Serializable {
  
    static {
        // Runs once when the class is first initialised, so the native libraries are loaded before
        // any of the native methods below can be called.
        FaceNative.loadLibraries();
    }

    private static final long serialVersionUID = 1L;
    /**
     * Native handle of the analyser. It is the first argument of every native call, and close()
     * overwrites it with whatever nDispose leaves in the array.
     */
    private transient long handle;
    /**
     * True only for instances built by the no-argument constructor. Wrapped handles belong to
     * someone else, so close() must not dispose them.
     */
    private transient boolean disposable;

    /** 
     * Constructor.
     * 
     * @throws FaceException
     */
    public FaceAnalyser() throws FaceException {
        disposable = true;
        // Java cannot pass a long by reference, so a one-element array serves as the output slot
        // for the new handle.
        long[] handleout = {0};
        int errorcode = nInitialize(handleout);
        // The handle is stored only after a zero return. On failure the constructor throws and no
        // object is produced.
        if (errorcode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorcode);
        }
        handle = handleout[0];
    }

    /**
     * Wraps an existing native handle; it is not disposed on {@link #close()}.
     */
    public FaceAnalyser(long handle) throws FaceException {
        // No native call is made here and the value is not checked.
        this.handle = handle;
        disposable = false;
    }

    @Override
    public void close() {
        if (disposable) {
            // nDispose takes the handle through an array so it can write a new value back. Copying
            // handles[0] into handle keeps the field in step with the native side.
            long[] handles = {handle};
            nDispose(handles);
            handle = handles[0];
        }
    }

    @Override
    protected void finalize() {
        // Fallback for instances that were never closed. A disposable instance that was already
        // closed reaches nDispose again here, with the handle value written back by the first
        // call.
        close();
    }

    public long getHandle() {
        return handle;
    }

    /**
     * Gets the expression sensibility parameter.
     */
    public int getExpressionSensibility() throws FaceException {
        // All getters follow one pattern. A one-element array receives the value, and it is read
        // only when the return code equals SUCCESS. Any other code becomes a FaceException.
        int[] value = new int[1];
        int rc = nGetExpressionSensibility(handle, value);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return value[0];
    }

    /**
     * Sets the expression sensibility parameter.
     */
    public void setExpressionSensibility(int value) throws FaceException {
        // No range check is done in Java. A value the native call rejects surfaces as a
        // FaceException carrying its return code.
        int rc = nSetExpressionSensibility(handle, value);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
    }

    /**
     * Gets the over-exposure sensibility parameter.
     */
    public int getOverExposureSensibility() throws FaceException {
        int[] value = new int[1];
        int rc = nGetOverExposureSensibility(handle, value);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return value[0];
    }

    /**
     * Sets the over-exposure sensibility parameter.
     */
    public void setOverExposureSensibility(int value) throws FaceException {
        int rc = nSetOverExposureSensibility(handle, value);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
    }

    /**
     * Gets the thread count parameter.
     */
    public int getThreadCount() throws FaceException {
        int[] value = new int[1];
        int rc = nGetThreadCount(handle, value);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return value[0];
    }

    /**
     * Sets the thread count parameter.
     */
    public void setThreadCount(int value) throws FaceException {
        int rc = nSetThreadCount(handle, value);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
    }

    /**
     * Gets the under-exposure sensibility parameter.
     */
    public int getUnderExposureSensibility() throws FaceException {
        int[] value = new int[1];
        int rc = nGetUnderExposureSensibility(handle, value);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return value[0];
    }

    /**
     * Sets the under-exposure sensibility parameter.
     */
    public void setUnderExposureSensibility(int value) throws FaceException {
        int rc = nSetUnderExposureSensibility(handle, value);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
    }

    /**
     * Applies an alpha mask to an image.
     *
     * @param image Image used as base image.
     * @param alpha Alpha mask image.
     * @return A new image with the alpha mask applied
     * @throws FaceException if the native call fails
     */
    public Image applyAlphaMask(Image image, Image alpha) throws FaceException {
        // The result image is created before the call so its handle can be passed in as the output
        // target. If the call fails it is neither returned nor closed here.
        Image result = new Image();
        final int errorcode = nApplyAlphaMask(handle, image.getHandle(), alpha.getHandle(), result.getHandle());
        if (errorcode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorcode);
        }
        return result;
    }

    /**
     * Applies a mask to an image.
     *
     * @param image  Image used as base image.
     * @param mask   Mask image.
     * @param scaleX X scale to apply to the mask.
     * @param scaleY Y scale to apply to the mask.
     * @param flipX  flip the mask in the X axis
     * @return A new image with the mask applied
     * @throws FaceException if the native call fails
     */
    public Image applyMask(Image image, Image mask, int scaleX, int scaleY, int flipX) throws FaceException {
        Image result = new Image();
        // The scale and flip values go to the native call as given. flipX is an int, not a
        // boolean.
        final int errorcode = nApplyMask(handle, image.getHandle(), mask.getHandle(), scaleX, scaleY, flipX, result.getHandle());
        if (errorcode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorcode);
        }
        return result;
    }

    /**
     * Detects if a color image is coming from a colorized image.
     *
     * @param image Color image to test
     * @return true if the image is coming from a colorized image else returns false
     * @throws FaceException if the native call fails
     */
    public boolean checkColorizedImage(Image image) throws FaceException {
        // A boolean result comes back through a one-element boolean array, read only on success.
        boolean[] value = new boolean[1];
        int rc = nCheckColorizedImage(handle, image.getHandle(), value);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return value[0];
    }

    /**
     * Evaluates the age of a detected face.
     *
     * @param image Face image
     * @param face  Detected face coordinates must match the specified face image.
     * @return Age estimate
     * @throws FaceException if the native call fails
     */
    public int computeAge(Image image, DetectedFace face) throws FaceException {
        int[] value = new int[1];
        int rc = nComputeAge(handle, image.getHandle(), face.getHandle(), value);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return value[0];
    }

    /**
     * Extracts high level attributes from a face image.
     *
     * @param image Color face image
     * @param face  Detected face coordinates must match the specified face image.
     * @return Face attributes
     * @throws FaceException if the native call fails
     */
    public FaceAttributes computeAttributes(Image image, DetectedFace face) throws FaceException {
        FaceAttributes attr = new FaceAttributes();
        // The native call receives the Java object itself, and that same instance is returned. The
        // other compute methods that take attribute objects work the same way.
        int rc = nComputeAttributes(handle, image.getHandle(), face.getHandle(), attr);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return attr;
    }

    /**
     * Computes the background uniformity of a detected face.
     *
     * @param image Color face image
     * @param face  Detected face coordinates must match the specified face image.
     * @return Background uniformity
     * @throws FaceException if the native call fails
     */
    public BackgroundUniformity computeBackgroundUniformity(Image image, DetectedFace face) throws FaceException {
        BackgroundUniformity uniformity = new BackgroundUniformity();
        int rc = nComputeBackgroundUniformity(handle, image.getHandle(), face.getHandle(), uniformity);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return uniformity;
    }

    /**
     * Extract the facial expression of a detected face
     *
     * @param image Color face image
     * @param face  Detected face coordinates must match the specified face image.
     * @return Face expression linked to the detected face.
     * @throws FaceException if the native call fails
     */
    public FaceExpression computeExpression(Image image, DetectedFace face) throws FaceException {
        // The expression arrives as a native integer and is converted with
        // FaceExpression.fromValue.
        int[] expression = new int[1];
        int rc = nComputeExpression(handle, image.getHandle(), face.getHandle(), expression);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return FaceExpression.fromValue(expression[0]);
    }

    /**
     * Extract the eye gaze of a detected face
     *
     * @param image     Color face image
     * @param face      Detected face coordinates must match the specified face image.
     * @param landmarks Face landmarks must match the specified face image.
     * @return Eye gaze linked to the detected face.
     * @throws FaceException if the native call fails
     */
    public EyeGaze computeEyeGaze(Image image, DetectedFace face, PointList landmarks) throws FaceException {
        EyeGaze eyeGaze = new EyeGaze();
        int rc = nComputeEyeGaze(handle, image.getHandle(), face.getHandle(), landmarks.getHandle(), eyeGaze);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return eyeGaze;
    }

    /**
     * Extract the eye openness of a detected face
     *
     * @param image     Color face image
     * @param face      Detected face coordinates must match the specified face image.
     * @param landmarks Face landmarks must match the specified face image.
     * @return Eye openness scores
     * @throws FaceException if the native call fails
     */
    public int[] computeEyeOpenness(Image image, DetectedFace face, PointList landmarks) throws FaceException {
        // openness starts with room for two scores, and count holds that capacity. After the call,
        // count holds the number of scores the native side reports.
        int[] openness = new int[2];
        int[] count = {2};
        int rc = nComputeEyeOpenness(handle, image.getHandle(), face.getHandle(), landmarks.getHandle(), openness, count);
        if (rc == FaceError.SUCCESS.getValue()) {
            // On success the array is cut to the reported count, so a report of 1 yields a
            // one-element array.
            return Arrays.copyOf(openness, count[0]);
        }
        // Retry with the buffer size reported by the native call
        if (rc == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            // Only one retry is made. The array is reallocated to the size written into count, and
            // any failure of the second call is thrown below.
            openness = new int[count[0]];
            rc = nComputeEyeOpenness(handle, image.getHandle(), face.getHandle(), landmarks.getHandle(), openness, count);
        }
        // This is reached with any code other than SUCCESS or INSUFFICIENT_BUFFER from the first
        // call, or with the result of the retry.
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return openness;
    }

    /**
     * Extract the eye redness of a detected face
     *
     * @param image     Color face image
     * @param face      Detected face coordinates must match the specified face image.
     * @param landmarks Face landmarks must match the specified face image.
     * @return Eye redness scores
     * @throws FaceException if the native call fails
     */
    public int[] computeEyeRedness(Image image, DetectedFace face, PointList landmarks) throws FaceException {
        // Uses the same two-score buffer and single retry as computeEyeOpenness.
        int[] redness = new int[2];
        int[] count = {2};
        int rc = nComputeEyeRedness(handle, image.getHandle(), face.getHandle(), landmarks.getHandle(), redness, count);
        if (rc == FaceError.SUCCESS.getValue()) {
            return Arrays.copyOf(redness, count[0]);
        }
        // Retry with the buffer size reported by the native call
        if (rc == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            redness = new int[count[0]];
            rc = nComputeEyeRedness(handle, image.getHandle(), face.getHandle(), landmarks.getHandle(), redness, count);
        }
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return redness;
    }

    /**
     * Extracts geometric attributes from a face image.
     *
     * @param image     Color face image
     * @param face      Detected face coordinates must match the specified face image.
     * @param landmarks Face landmarks must match the specified face image.
     * @return Geometric attributes
     * @throws FaceException if the native call fails
     */
    public GeometricAttributes computeGeometricAttributes(Image image, DetectedFace face, PointList landmarks) throws FaceException {
        GeometricAttributes attr = new GeometricAttributes();
        int rc = nComputeGeometricAttributes(handle, image.getHandle(), face.getHandle(), landmarks.getHandle(), attr);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return attr;
    }

    /**
     * Extracts glasses attributes from a face image.
     *
     * @param image     Color face image
     * @param face      Detected face coordinates must match the specified face image.
     * @param landmarks Face landmarks must match the specified face image.
     * @return Glasses attributes
     * @throws FaceException if the native call fails
     */
    public GlassesAttributes computeGlassesAttributes(Image image, DetectedFace face, PointList landmarks) throws FaceException {
        GlassesAttributes glasses = new GlassesAttributes();
        int rc = nComputeGlassesAttributes(handle, image.getHandle(), face.getHandle(), landmarks.getHandle(), glasses);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return glasses;
    }

    /**
     * Compute the face landmarks.
     *
     * @param image Color face image
     * @param face  Detected face coordinates must match the specified face image.
     * @return Face landmarks 
     * @throws FaceException if the native call fails
     */
    public PointList computeLandmarks(Image image, DetectedFace face) throws FaceException {
        // The point list is created empty, and its handle is given to the native call as the
        // output target.
        PointList landmarks = new PointList();
        int rc = nComputeLandmarks(handle, image.getHandle(), face.getHandle(), landmarks.getHandle());
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return landmarks;
    }

    /**
     * Compute the noise score of an image.
     *
     * @param faceImage Color face image
     * @return Noise score
     * @throws FaceException if the native call fails
     */
    public int computeNoise(Image faceImage) throws FaceException {
        // Only the image is needed. No detected face is passed.
        int[] noise = new int[1];
        int rc = nComputeNoise(handle, faceImage.getHandle(), noise);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return noise[0];
    }

    /**
     * Extract photographic attributes.
     *
     * @param image     Color face image
     * @param face      Detected face coordinates must match the specified face image.
     * @param landmarks Face landmarks must match the specified face image.
     * @return Photographic attributes
     * @throws FaceException if the native call fails
     */
    public PhotographicAttributes computePhotographicAttributes(Image image, DetectedFace face, PointList landmarks)
            throws FaceException {
        PhotographicAttributes attr = new PhotographicAttributes();
        int rc = nComputePhotographicAttributes(handle, image.getHandle(), face.getHandle(), landmarks.getHandle(), attr);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return attr;
    }

    /**
     * Extract pose attributes of a face given a `DetectedFace`.
     *
     * @param face Detected face.
     * @return Face pose
     * @throws FaceException if the native call fails
     */
    public FacePose computePose(DetectedFace face) throws FaceException {
        // Pose is computed from the detected face alone. No image is passed to the native call.
        FacePose pose = new FacePose();
        int rc = nComputePose(handle, face.getHandle(), pose);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return pose;
    }

    /**
     * Same as computePose, but also passes a landmark list. As elsewhere in this class, the
     * landmarks should match the face.
     */
    public FacePose computePoseWithLandmarks(DetectedFace face, PointList landmarks) throws FaceException {
        FacePose pose = new FacePose();
        int rc = nComputePoseWithLandmarks(handle, face.getHandle(), landmarks.getHandle(), pose);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return pose;
    }

    /**
     * Detects whether a face wears a mask.
     *
     * @param image Color face image
     * @param face  Detected face coordinates must match the specified face image.
     * @return Face mask score
     * @throws FaceException if the native call fails
     */
    public int detectFaceMask(Image image, DetectedFace face) throws FaceException {
        int[] mask = new int[1];
        // The result is a score rather than a yes/no flag, so the caller chooses the threshold.
        final int errorcode = nDetectFaceMask(handle, image.getHandle(), face.getHandle(), mask);
        if (errorcode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorcode);
        }
        return mask[0];
    }

    /**
     * Returns the occlusion scores of face regions.
     *
     * @param faceimage         Color face image
     * @param face              Detected face coordinates must match the specified face image.
     * @return Occlusion scores
     * @throws FaceException if the native call fails
     */
    public FaceOcclusionScores detectOcclusions(Image faceimage, DetectedFace face) throws FaceException {
        FaceOcclusionScores results = new FaceOcclusionScores();
        int rc = nDetectOcclusions(handle, faceimage.getHandle(), face.getHandle(), results);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return results;
    }

    /**
     * Segments the background of an image.
     *
     * @param image Color face image
     * @return New segmented image
     * @throws FaceException if the native call fails
     */
    public Image segmentBackground(Image image) throws FaceException {
        // A new image receives the segmentation. The input image is passed by handle only.
        Image segment = new Image();
        int rc = nSegmentBackground(handle, image.getHandle(), segment.getHandle());
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return segment;
    }

    /**
     * Segments the face of an image.
     *
     * @param image Color face image
     * @return New segmented image
     * @throws FaceException if the native call fails
     */
    public Image segmentFace(Image image) throws FaceException {
        Image segment = new Image();
        int rc = nSegmentFace(handle, image.getHandle(), segment.getHandle());
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return segment;
    }

    /**
     * Every native method returns an integer code, which the methods above compare with
     * FaceError.SUCCESS. Outputs travel through arrays or objects passed in.
     */
    static native int nInitialize(long handle[]);

    static native int nDispose(long handle[]);

    static native int nGetExpressionSensibility(long handle, int[] value);

    static native int nSetExpressionSensibility(long handle, int value);

    static native int nGetOverExposureSensibility(long handle, int[] value);

    static native int nSetOverExposureSensibility(long handle, int value);

    static native int nGetThreadCount(long handle, int[] value);

    static native int nSetThreadCount(long handle, int value);

    static native int nGetUnderExposureSensibility(long handle, int[] value);

    static native int nSetUnderExposureSensibility(long handle, int value);

    static native int nApplyAlphaMask(long handle, long image, long alpha, long result);

    static native int nApplyMask(long handle, long image, long mask, int scaleX, int scaleY, int flipX, long result);

    static native int nCheckColorizedImage(long handle, long image, boolean[] result);

    static native int nComputeAge(long handle, long image, long detectedFace, int[] result);

    static native int nComputeAttributes(long handle, long image, long detectedFace, FaceAttributes result);

    static native int nComputeBackgroundUniformity(long handle, long image, long detectedFace, BackgroundUniformity result);

    static native int nComputeExpression(long handle, long image, long detectedFace, int[] result);

    static native int nComputeEyeGaze(long handle, long image, long detectedFace, long landmarks, EyeGaze result);

    /**
     * result is the caller's buffer, and count carries its capacity in and the reported count out.
     * On INSUFFICIENT_BUFFER, count holds the size needed.
     */
    static native int nComputeEyeOpenness(long handle, long image, long detectedFace, long landmarks, int[] result, int[] count);

    static native int nComputeEyeRedness(long handle, long image, long detectedFace, long landmarks, int[] result, int[] count);

    static native int nComputeGeometricAttributes(long handle, long image, long detectedFace, long landmarks, GeometricAttributes result);

    static native int nComputeGlassesAttributes(long handle, long image, long detectedFace, long landmarks, GlassesAttributes result);

    static native int nComputeLandmarks(long handle, long image, long detectedFace, long result);

    static native int nComputeNoise(long handle, long image, int[] result);

    static native int nComputePhotographicAttributes(long handle, long image, long detectedFace, long landmarks, PhotographicAttributes result);

    static native int nComputePose(long handle, long detectedFace, FacePose result);

    static native int nComputePoseWithLandmarks(long handle, long detectedFace, long landmarks, FacePose result);

    static native int nDetectFaceMask(long handle, long image, long detectedFace, int[] value);

    static native int nDetectOcclusions(long handle, long image, long detectedFace, FaceOcclusionScores result);

    static native int nSegmentBackground(long handle, long image, long result);

    static native int nSegmentFace(long handle, long image, long result);
}
