package eu.id3.face;

import java.io.Serializable;

/**
 * <h3>Class Overview</h3>
 * <p>
 * The <b>DetectedFace</b> class represents the results of a face detection procedure.
 * <p>
 * 
 * <h3>See Also</h3>
 * <p>
 * 
 * <ul>
 * <li><b>FaceSDK</b> initialization.
 * <li><b>Face detection</b> techniques in FaceSDK.
 * </ul>
 */
public class DetectedFace implements AutoCloseable, Serializable {

    /**
     * The class UID.
     */
    private static final long serialVersionUID = 1L;

    static {
        // The native libraries must be loaded before any native method below runs. This block runs
        // once, when the class is initialized.
        FaceNative.loadLibraries();
    }

    /**
     * Indicates whether the current instance is disposable.
     */
    private transient boolean disposable;

    /**
     * The face handle.
     */
    private transient long handle;

    /**
     * Constructs a DetectedFace.
     * 
     * @throws FaceException If an error occurred while creating the face.
     */
    public DetectedFace() throws FaceException {
        // This instance owns the handle it creates and releases it in close.
        disposable = true;
        // A one-element array lets the native side hand back the new handle as an out parameter.
        long[] handles = new long[] { 0 };
        int ret = nInitialize(handles);
        // A non-zero status means no handle was created, and no instance is returned.
        if (ret != FaceError.SUCCESS.getValue())
            throw new FaceException(ret);
        handle = handles[0];
    }

    /**
     * Constructs a DetectedFace from a face handle.
     * 
     * @param handle The face handle.
     * 
     * @throws FaceException If an error occurred while creating the face.
     */
    public DetectedFace(final long handle) throws FaceException {
        // Wraps a handle owned elsewhere. Because disposable is false, close never releases it, so
        // the owner must keep the handle alive while this wrapper is used.
        this.handle = handle;
        disposable = false;
    }

    /**
     * Releases the resources used by the current DetectedFace.
     */
    @Override
    public void close() {
        // Only owned handles are released; wrappers built from an external handle leave it alone.
        if (disposable) {
            // The handle goes in through the array, and whatever the native dispose writes back is
            // stored in place of the old value.
            long[] handles = new long[] { handle };
            nDispose(handles);
            handle = handles[0];
        }
    }

    /**
     * Allows this instance to perform some cleaning operations before it is finalized and reclaimed by the garbage collector.
     */
    @Override
    protected void finalize() {
        // Releases an owned handle if close was never called. Finalization runs at an unspecified
        // time, so callers should close explicitly, for example with try-with-resources.
        close();
    }

    /**
     * Returns the face handle.
     * 
     * @return The face handle.
     */
    public long getHandle() {
        return handle;
    }

    /**
     * Returns an identical copy of this DetectedFace element.
     * 
     * @return A copy of the current DetectedFace element, or <b>null</b> in case of error.
     */
    @Override
    public DetectedFace clone() throws FaceException {
        // Allocates a fresh owned face, and the native side copies this face's data into it.
        final DetectedFace object = new DetectedFace();
        int ret = nCopyTo(handle, object.getHandle());

        // A failed copy is reported as null rather than as an exception, so callers must check the
        // result.
        if (ret != FaceError.SUCCESS.getValue()) {
            object.close();
            return null;
        }

        return object;
    }

    /**
     * Returns the rectangle which delimits the face region on the source image.
     * 
     * @return The rectangle which delimits the face region on the source image if the operation was successful.
     * 
     * @throws FaceException If an error occurred while retrieving the face bounds.
     */
    public Rectangle getBounds() throws FaceException {
        final Rectangle rect = new Rectangle();
        // The native call fills the Rectangle in place.
        int ret = nGetBounds(handle, rect);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return rect;
    }

    /**
     * Sets the rectangle which delimits the face region on the source image.
     * 
     * @throws FaceException If an error occurred while setting the face bounds.
     */
    public void setBounds(final Rectangle rect) throws FaceException {
        int ret = nSetBounds(handle, rect);
        if (ret != FaceError.SUCCESS.getValue())
            throw new FaceException(ret);
    }

    /**
     * Returns the face detection score, representing the confidence of the detector that the detected region is a face.
     * <h3>Remarks</h3>
     * <p>
     * The face detection score is in the 0-1000 range. Scores 0 - 400 represent faces in very difficult conditions, while scores 401 - 700 represent
     * faces in difficult conditions. Practically, scores above 700 represent regions that are undoubtedly faces.
     * 
     * 
     * @throws FaceException If an error occurred while retrieving the detection score.
     */
    public int getDetectionScore() throws FaceException {
        final int[] score = new int[1];
        // A one-element out array receives the score, which is in the 0-1000 range per the method
        // documentation.
        int ret = nGetDetectionScore(handle, score);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return score[0];
    }

    /**
     * Returns the face identifier.
     * 
     * @throws FaceException If an error occurred while retrieving the face ID.
     */
    public int getId() throws FaceException {
        final int[] id = new int[1];
        int ret = nGetId(handle, id);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return id[0];
    }

    /**
     * Sets the face identifier.
     * 
     * @throws FaceException If an error occurred while setting the face ID.
     */
    public void setId(final int id) throws FaceException {
        int ret = nSetId(handle, id);
        if (ret != FaceError.SUCCESS.getValue())
            throw new FaceException(ret);
    }

    /**
     * Returns the face landmarks.
     * <h3>Remarks</h3>
     * <p>
     * Face landmarks represent the coordinates of eyes and mouth centers, as found in the face region.
     * 
     * @return The face landmarks if the operation was successful.
     * 
     * @throws FaceException If an error occurred while retrieving the face landmarks.
     */
    public PointList getLandmarks() throws FaceException {
        // The returned PointList is a new object filled by the native side; the caller is
        // responsible for it.
        final PointList points = new PointList();
        int ret = nGetLandmarks(handle, points.getHandle());

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }
        return points;
    }

    /**
     * Sets or modifies the face landmarks.
     * <h3>Remarks</h3>
     * <p>
     * When a detected face is created from a file or a buffer, its landmarks are set using the usual eye detection algorithm. Use <b>setLandmarks</b>
     * if you need to introduce a different eye detection approach in FaceSDK.
     * 
     * @param landmarks The face landmarks.
     * 
     * @throws FaceException If an error occurred while setting the face landmarks.
     */
    public void setLandmarks(final PointList landmarks) throws FaceException {
        int ret = nSetLandmarks(handle, landmarks.getHandle());
        if (ret != FaceError.SUCCESS.getValue())
            throw new FaceException(ret);
    }

    /**
     * Creates a new face.
     * 
     * @param bounds The new face bounds.
     * @param id The new face id.
     * @param score The detection score.
     * @param landmarks The face landmarks.
     * 
     * @return The new face if the operation was successful.
     * 
     * @throws FaceException If an error occurred while creating a new face.
     */
    public static DetectedFace create(final Rectangle bounds, final int id, final int score, final PointList landmarks) throws FaceException {
        // Allocates an owned face first, then the native side initializes it from bounds, id,
        // score and landmarks.
        final DetectedFace object = new DetectedFace();
        int ret = nCreate(object.getHandle(), bounds, id, score, landmarks.getHandle());
        if (ret != FaceError.SUCCESS.getValue()) {
            object.close();
            throw new FaceException(ret);
        }

        return object;
    }

    /**
     * Construct a detected face instance from the specified buffer.
     * 
     * @param buffer The buffer containing the face details (in JSON format).
     * 
     * @throws FaceException If an error occurred while creating the face from the buffer.
     */
    public static DetectedFace fromBuffer(final byte[] buffer) throws FaceException {
        final DetectedFace object = new DetectedFace();
        // The buffer is expected to hold the face details in JSON.
        int ret = nFromBuffer(object.getHandle(), buffer);

        if (ret != FaceError.SUCCESS.getValue()) {
            object.close();
            throw new FaceException(ret);
        }

        return object;
    }

    /**
     * Construct a detected face instance from the specified file.
     * 
     * @param filename The JSON file containing the face details.
     * 
     * @throws FaceException If an error occurred while creating the face from the file.
     */
    public static DetectedFace fromFile(final String filename) throws FaceException {
        final DetectedFace object = new DetectedFace();
        int ret = nFromFile(object.getHandle(), filename);

        if (ret != FaceError.SUCCESS.getValue()) {
            object.close();
            throw new FaceException(ret);

        }

        return object;
    }

    /**
     * Estimates the distance of the detected face to the camera, based on the inter-ocular distance.
     * 
     * @param source Current instance of an image in which the detected face is found.
     * 
     * @return The the estimated distance of the detected face to the camera in inches, or -1 if the method did not succeed in estimating the distance.
     * 
     * @throws FaceException If an error occurred while computing the distance to camera.
     */
    public int getDistanceToCamera(final Image source) throws FaceException {
        final int[] distance = new int[1];
        // A successful call can still yield -1 when no distance could be estimated; only a
        // non-success status throws.
        int ret = nGetDistanceToCamera(handle, source.getHandle(), distance);
        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }
        return distance[0];
    }

    /**
     * Returns the expanded face bounds.
     * <h3>Parameters</h3>
     * <p>
     * @param lambdaH Expansion parameter upwards, typically 2, must be positive. This parameter controls the total height of the expansion. A value of 2 means that the bounding box will have two times the detected face height.

     * @param lambdaW Expansion parameter to each side, must be zero or positive. This parameter controls the total width expansion, as a fraction of the total width. A value of 0.5 means that the width will increase by 50% on second horizontal side, a value of 1 means that the width will double.

     *  @throws FaceException If an error occurred while retrieving the expanded bounds of the original detected face.
     */
    public Rectangle getExpandedBounds(final float lambdaH, final float lambdaW) throws FaceException {
        final Rectangle bounds = new Rectangle();
        // lambdaH must be positive, and lambdaW zero or positive. For example, lambdaH 2 on a face
        // 100 px high gives a box 200 px high.
        int ret = nGetExpandedBounds(handle, lambdaH, lambdaW, bounds);
        
        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return bounds;
    }

    /**
     * Returns the inter-ocular distance, in pixels.
     * 
     * @throws FaceException If an error occurred while retrieving the inter-ocular distance.
     */
    public int getInterocularDistance() throws FaceException {
        final int[] interocularDistance = new int[1];
        int ret = nGetInterocularDistance(handle, interocularDistance);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return interocularDistance[0];
    }

    /**
     * Returns the portrait view corresponding to the detected face. The <i>vScale</i> parameter is Ignored.
     * <h3>Parameters</h3>
     * <p>
     * @param hScale Portrait width expansion parameter, must be positive. Corresponds to the inter-ocular distance expansion.

     * @param vScale Ignored.

     * @param yShift Vertical portrait shift, in percent corresponding to the inter-ocular distance.
     */
    public Rectangle getPortraitBounds(final float hScale, final float vScale, final float yShift) throws FaceException {
        final Rectangle bounds = new Rectangle();
        // vScale is passed through but ignored.
        int ret = nGetPortraitBounds(handle, hScale, vScale, yShift, bounds);
        
        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return bounds;
    }

    /**
     * Rescales the current detected face while maintaining its center invariant.
     * 
     * @param ratio The rescaling ratio.
     * 
     * @throws FaceException If an error occurred while rescaling the detected face.
     */
    public void rescale(final float ratio) throws FaceException {
        // The centre is kept fixed. For example, ratio 2 on a 100x100 box at (100,100) gives a
        // 200x200 box at (50,50), still centred on (150,150).
        int ret = nRescale(handle, ratio);
        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }
    }

    /**
     * Rotates the current detected face around the specified rotation origin by a certain angle, in degrees. The rotation is counter-clockwise
     * (positive angle, upwards), the rotation origin coordinate system corresponds to the top left corner of the image surface and the X and Y
     * semi-axes are oriented towards right and respectively down.
     * 
     * @param angle The angle of the rotation into degrees
     * @param origin The rotation origin.
     * 
     * @throws FaceException If an error occurred while rotating the detected face.
     */
    public void rotate(final int angle, final Point origin) throws FaceException {
        // The angle is in degrees, counter-clockwise. The origin uses image coordinates from the
        // top-left corner, with y pointing down.
        int ret = nRotate(handle, angle, origin);
        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }
    }

    /**
     * Writes the face information into a buffer in JSON format.
     * 
     * @throws FaceException If an error occurred while converting the face to a buffer.
     */
    public byte[] toBuffer() throws FaceException {
        final int[] size = new int[] { -1 };
        byte[] buffer = null;

        // First pass: a null buffer asks the native side for the needed length.
        // INSUFFICIENT_BUFFER is the expected answer, with the length in size[0].
        int ret = nToBuffer(handle, null, size);
        if (ret == FaceError.INSUFFICIENT_BUFFER.getValue()) {

            // Second pass fills a buffer of exactly the reported length. If the first pass already
            // returned SUCCESS, no buffer is allocated and null is returned.
            buffer = new byte[size[0]];
            ret = nToBuffer(handle, buffer, size);
        }

        // Any other status from either pass throws.
        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return buffer;
    }

    /**
     * Writes the face information in a JSON file.
     * 
     * @param filename The JSON filename.
     * 
     * @throws FaceException If an error occurred while converting the face to a file.
     */
    public void toFile(final String filename) throws FaceException {
        int ret = nToFile(handle, filename);
        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }
    }

    /**
     * Shifts the current detected face horizontally and vertically, with the specified number of pixels.
     * 
     * @param deltaX The horizontal shift.
     * @param deltaY The vertical shift.
     * 
     * @throws FaceException If an error occurred while translating the detected face.
     */
    public void translate(final int deltaX, final int deltaY) throws FaceException {
        // Moves the face by a whole number of pixels on each axis.
        int ret = nTranslate(handle, deltaX, deltaY);
        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }
    }
    
    /**
     * Every native call returns a status code. The wrappers above turn anything but SUCCESS into a
     * FaceException, except clone, which returns null.
     */
    native static int nCopyTo(long handle, long destination);

    native static int nCreate(long handle, Rectangle bounds, int id, int score, long landmarks);

    native static int nDispose(long[] handle);

    native static int nFromBuffer(long handle, byte[] buffer);

    native static int nFromFile(long handle, String filename);

    native static int nGetBounds(long handle, Rectangle bounds);

    native static int nGetDetectionScore(long handle, int[] score);

    native static int nGetDistanceToCamera(long handle, long image, int[] distance);

    native static int nGetExpandedBounds(long handle, float lambdaH, float lambdaW, Rectangle bounds);

    native static int nGetId(long handle, int[] id);

    native static int nGetInterocularDistance(long handle, int[] distance);

    native static int nGetLandmarks(long handle, long points);

    native static int nGetPortraitBounds(long handle, float hScale, float vScale, float yShift, Rectangle bounds);

    /**
     * Writes the newly created handle into handle[0].
     */
    native static int nInitialize(long[] handle);

    native static int nRescale(long handle, float ratio);

    native static int nRotate(long handle, int angle, Point origin);

    native static int nSetBounds(long handle, Rectangle bounds);

    native static int nSetId(long handle, int id);

    native static int nSetLandmarks(long handle, long landmarks);

    native static int nToBuffer(long handle, byte[] buffer, int[] size);

    native static int nToFile(long handle, String filename);

    native static int nTranslate(long handle, int deltaX, int deltaY);

}
