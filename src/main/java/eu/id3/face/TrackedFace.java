package eu.id3.face;

import java.io.Serializable;

/**
 * Face from a video.
 * Provide additional features resulting from the video analysis.
 */
public class TrackedFace implements AutoCloseable, Serializable
{
    /** Version number of the class. Deals with serialization versioning. */
    private static final long serialVersionUID = 1;

    /**
     * Initialize the library.
     * Force loading of the native library and initialization of JNI identifiers.
     */
    static {
        // Native libraries are loaded when the class is first initialized, before any n* method
        // below is called.
        FaceNative.loadLibraries();
    }

    /** Tracked face handle. */
    private transient long handle;

    /** Whether the handle is responsible for collecting resources. */
    private transient boolean disposable;

    /**
     * Creates a new tracked face. Release all associated data structures when finished.
     * @throws FaceException if an error occurs.
     */
    public TrackedFace()
            throws FaceException
    {
        // Owned instance: close and finalize release the native tracked face.
        this.disposable = true;

        // The native side writes the new handle into this array. On a non-zero code the
        // constructor throws before the field is assigned.
        long[] trackHandle = { 0 };
        int ret = nInitialize(trackHandle);
        if( ret != FaceError.SUCCESS.getValue() )
        {
            throw new FaceException(ret);
        }

        this.handle = trackHandle[0];
    }

    /**
     * Initialize the tracked face by wrapping an existing handle.
     * Do not release data associated with the tracked face, it is the responsibility of the handle owner.
     *
     * @param handle Tracked face handle.
     * @throws FaceException if an error occurs.
     */
    public TrackedFace(long handle)
            throws FaceException
    {
        // Wraps a handle owned elsewhere. disposable stays false, so this object never releases
        // it.
        this.handle = handle;
        this.disposable = false;
    }

    /**
     * Release resources linked to the tracked face.
     * \note You do not have to call this method if the object was returned to you, or size set to 0.
     */
    @Override
    public void close()
    {
        if(this.disposable)
        {
            // The handle passes in and out through the array, and whatever nDispose leaves there
            // is stored back into the field.
            long trackHandle[] = {this.handle};
            nDispose(trackHandle);
            this.handle = trackHandle[0];
        }
    }

    /**
     * Calls dispose method for clean up resources.
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize()
    {
        // Runs only when the garbage collector gets to it, so release timing is not guaranteed.
        // Call close explicitly, for example with try-with-resources.
        this.close();
    }

    /**
     * Return the tracked face handle.
     * @return tracked face handle.
     */
    public long getHandle()
    {
        return this.handle;
    }

    /**
     * Clone a tracked face.
     *
     * @return the copy of the tracked face, or null if the copy failed.
     * @throws FaceException if an error occurs.
     */
    @Override
    public TrackedFace clone()
            throws FaceException
    {
        // The copy target is created first as an owned instance, and nCopyTo writes into its
        // handle.
        TrackedFace clonedTrack = new TrackedFace();
        int ret = nCopyTo(this.handle, clonedTrack.getHandle());
        if(ret != FaceError.SUCCESS.getValue())
        {
            // A failed copy yields null instead of an exception; only the constructor above can
            // throw.
            clonedTrack = null;
        }
        return clonedTrack;
    }

    /**
     * Return the bounding box of the face, in pixel coordinates.
     *
     * @return bounding box of the tracked face.
     * @throws FaceException if an error occurs.
     */
    public Rectangle getBounds()
            throws FaceException
    {
        // The native call writes into this fresh Rectangle, so each call returns a separate
        // object.
        Rectangle bounds = new Rectangle();
        int ret = nGetBounds(this.handle, bounds);
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }

        return bounds;
    }

    /**
     * Set the bounding box of the face, in pixel coordinates.
     *
     * @param bounds new definition of the bounding box of the tracked face.
     * @throws FaceException if an error occurs.
     */
    public void setBounds(Rectangle bounds)
            throws FaceException
    {
        int ret = nSetBounds(this.handle, bounds);
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }
    }

    /**
     * Return the score of the tracked face.
     *
     * @return face detection score for the given tracked face.
     * @throws FaceException if an error occurs.
     */
    public int getDetectionScore()
            throws FaceException
    {
        int[] score = new int[1];
        int ret = nGetDetectionScore(this.handle, score);
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }

        return score[0];
    }

    /**
     * Return the encoded features of the face.
     * The method return a compact form of the face, suitable for computational operations such as identity comparison.
     *
     * @return encoded features of the face.
     * @throws FaceException if an error occurs.
     */
    public FaceTemplate getFaceTemplate()
            throws FaceException
    {
        // The template is a new owned object; the caller is responsible for closing it.
        FaceTemplate template = new FaceTemplate();
        int ret = nGetFaceTemplate(this.handle, template.getHandle());
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }

        return template;
    }

    /**
     * Return the tracked face identifier.
     *
     * @return tracked face identifier.
     * @throws FaceException if an error occurs.
     */
    public int getId()
            throws FaceException
    {
        int[] id = new int[1];
        int ret = nGetId(this.handle, id);
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }

        return id[0];
    }

    /**
     * Set the tracked face identifier.
     *
     * @param id tracked face identifier.
     * @throws FaceException if an error occurs.
     */
    public void setId(int id)
            throws FaceException
    {
        int ret = nSetId(this.handle, id);
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }
    }

    /**
     * Return landmarks of the face.
     *
     * @return list of the landmark points for this face.
     * @throws FaceException if an error occurs.
     */
    public PointList getLandmarks()
            throws FaceException
    {
        // The landmarks come back in a new owned PointList that the caller should close.
        PointList pointList = new PointList();
        int ret = nGetLandmarks(this.handle, pointList.getHandle());
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }

        return pointList;
    }

    /**
     * Set landmarks of the face.
     *
     * @param landmarks list of new landmark points for this face.
     * @throws FaceException if an error occurs.
     */
    public void setLandmarks(PointList landmarks)
            throws FaceException
    {
        // landmarks must not be null, because its handle is read here.
        int ret = nSetLandmarks(this.handle, landmarks.getHandle());
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }
    }

    /**
     * Return the predicted bounding box of the face.
     *
     * @return new predicted bounding box of the tracked face.
     * @throws FaceException if an error occurs.
     */
    public Rectangle getPredictedBounds()
            throws FaceException
    {
        // Written by the native side into a new Rectangle, as in getBounds.
        Rectangle predictedBounds = new Rectangle();
        int ret = nGetPredictedBounds(this.handle, predictedBounds);
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }

        return predictedBounds;
    }

    /**
     * Return the tracking status of the face.
     *
     * @return status of the tracked face.
     * @throws FaceException if an error occurs.
     */
    public TrackingStatus getTrackingStatus()
            throws FaceException
    {
        int[] status = new int[1];
        int ret = nGetTrackingStatus(this.handle, status);
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }

        // A status code the enum does not know throws IllegalArgumentException here, even though
        // the native call succeeded.
        return TrackingStatus.fromValue(status[0]);
    }

    /**
     * Create a tracked face.
     *
     * @param bounds       bounding box of the tracked face.
     * @param score        score of the detected face.
     * @param trackingId   tracking identifier.
     * @param landmarks    landmark points of the detected face.
     * @return tracked face.
     * @throws FaceException if an error occurs.
     */
    public static TrackedFace create(Rectangle bounds, int score, int trackingId, PointList landmarks)
            throws FaceException
    {
        // The face is allocated before nCreate, which fills the existing handle. landmarks must
        // not be null, because its handle is read.
        TrackedFace track = new TrackedFace();
        int ret = TrackedFace.nCreate(track.getHandle(), bounds, score, trackingId, landmarks.getHandle());
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }

        return track;
    }

    /**
     * Create a tracked face from a buffer.
     * The buffer must have been previously obtained using 'toBuffer' method.
     *
     * @param buffer binary buffer of the tracked face.
     * @return tracked face.
     * @throws FaceException if an error occurs.
     */
    public static TrackedFace fromBuffer(byte[] buffer)
            throws FaceException
    {
        // The same pattern applies here: an empty owned face is filled from bytes that toBuffer
        // produced.
        TrackedFace track = new TrackedFace();
        int ret = TrackedFace.nFromBuffer(track.getHandle(), buffer);
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }

        return track;
    }

    /**
     * Create a tracked face from a file.
     * The file must have been previously saved using 'toFile' method.
     *
     * @param path path to the file.
     * @return tracked face.
     * @throws FaceException if an error occurs.
     */
    public static TrackedFace fromFile(String path)
            throws FaceException
    {
        TrackedFace track = new TrackedFace();
        // The file must have been written by toFile. Any non-success code from the native reader
        // is thrown as FaceException.
        int ret = TrackedFace.nFromFile(track.getHandle(), path);
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }

        return track;
    }

    /**
     * Transform a tracked face into a detected face.
     *
     * @return detected face.
     * @throws FaceException if an error occurs.
     */
    public DetectedFace getAsDetectedFace()
            throws FaceException
    {
        // The result is a new owned DetectedFace that the caller should close.
        DetectedFace detFace = new DetectedFace();
        int ret = TrackedFace.nGetAsDetectedFace(this.handle, detFace.getHandle());
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }
        return detFace;
    }

    /**
     * Compute the distance between the tracked face and the camera.
     *
     * @param  image      Image in which the face is detected.
     * @return the distance between the tracked face and the camera.
     * @throws FaceException if an error occurs.
     */
    public int getDistanceToCamera(Image image)
            throws FaceException
    {
        int[] distance = new int[1];
        // image must not be null, because its handle is read. The distance comes back through a
        // one-element array.
        int ret = TrackedFace.nGetDistanceToCamera(this.handle, image.getHandle(), distance);
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }

        return distance[0];
    }

    /**
     * Return the expanded bounding box of the tracked face.
     *
     * @param widthExpandRatio    ratio used to increase the bounding box width.
     * @param heightExpandRatio   ratio used to increase the bounding box height.
     *
     * @return the expanded bounding box of the tracked face.
     * @throws FaceException if an error occurs.
     */
    public Rectangle getExpandedBounds(float widthExpandRatio, float heightExpandRatio)
            throws FaceException
    {
        Rectangle newBounds = new Rectangle();
        // Both ratios go to the native side as given, and the expanded box is written into a new
        // Rectangle.
        int ret = TrackedFace.nGetExpandedBounds(this.handle, widthExpandRatio, heightExpandRatio, newBounds);
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }

        return newBounds;
    }

    /**
     * Compute the interocular distance of the face.
     * The interocular distance is the distance between the left and the right eye.
     *
     * @return the interocular distance of the tracked face.
     * @throws FaceException if an error occurs.
     */
    public int getInterocularDistance()
            throws FaceException
    {
        int[] distance = new int[1];
        int ret = nGetInterocularDistance(this.handle, distance);
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }

        return distance[0];
    }

    /**
     * Compute and return a portrait bounds for the tracked face.
     *
     * @param eyeToEyeRatio   Ratio between the final interocular distance and the initial distance.
     * @param aspectRatio     Ratio for the resulting bounding box.
     * @param expandRatio     Ratio to use to expand the bounding box.
     * @return a portrait bounds for the tracked face.
     * @throws FaceException if an error occurs.
     */
    public Rectangle getPortraitBounds(float eyeToEyeRatio, float aspectRatio, float expandRatio)
            throws FaceException
    {
        Rectangle portraitBounds = new Rectangle();
        // All three ratios are passed through unchanged, and the result is a new Rectangle.
        int ret = nGetPortraitBounds(this.handle, eyeToEyeRatio, aspectRatio, expandRatio, portraitBounds);
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }

        return portraitBounds;
    }

    /**
     * Rescale the tracked face.
     *
     * @param ratio The ratio used to rescale the tracked face.
     * @throws FaceException 	if an error occurs.
     */
    public void rescale(float ratio)	throws FaceException
    {
        // Changes this tracked face in place; nothing is returned.
        int ret = nRescale(this.handle, ratio);
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }
    }

    /**
     * Rotate the tracked face.
     *
     * @param angleDegree The angle to rotate the tracked face in degrees.
     * @param center The center of the rotation.
     * @throws FaceException if an error occurs.
     */
    public void rotate(int angleDegree, Point center) 	throws FaceException
    {
        // Rotates in place about center, with the angle in degrees.
        int ret = nRotate(this.handle, angleDegree, center);
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }
    }

    /**
     * Convert a tracked face into a byte array representation.
     *
     * @return binary buffer of the tracked face.
     * @throws FaceException if an error occurs.
     */
    public byte[] toBuffer()
            throws FaceException
    {
        // First call of a two-call query: with no buffer, the native side reports the required
        // byte count and returns INSUFFICIENT_BUFFER.
        int[] size = { -1 };
        int ret = nToBuffer(this.handle, null, size);
        byte[] buffer = null;
        if(ret == FaceError.INSUFFICIENT_BUFFER.getValue())
        {
            buffer = new byte[size[0]];
            // The second call fills the buffer allocated to that size. The result is the form
            // fromBuffer accepts.
            ret = nToBuffer(this.handle, buffer, size);
        }

        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }

        return buffer;
    }

    /**
     * Save a tracked face to a file.
     *
     * @param path path to the file.
     * @throws FaceException if an error occurs.
     */
    public void toFile(String path)
            throws FaceException
    {
        // The written file is the form fromFile accepts.
        int ret = nToFile(this.handle, path);
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }
    }

    /**
     * Translate the tracked face.
     * @param translationX The translation used on X axis.
     * @param translationY The translation used on Y axis.
     * @throws FaceException if an error occurs.
     */
    public void translate(int translationX, int translationY)
            throws FaceException
    {
        // Shifts the face in place by the given offset on each axis.
        int ret = nTranslate(this.handle, translationX, translationY);
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }
    }

    static native int nInitialize(long trackHandle[]);
    static native int nDispose(long trackHandle[]);
    static native int nCopyTo(long trackHandle, long destination);
    static native int nGetBounds(long trackHandle, Rectangle bounds);
    static native int nSetBounds(long trackHandle, Rectangle bounds);
    static native int nGetDetectionScore(long trackHandle, int[] score);
    static native int nGetFaceTemplate(long trackHandle, long template);
    static native int nGetId(long trackHandle, int[] id);
    static native int nSetId(long trackHandle, int id);
    static native int nGetLandmarks(long trackHandle, long pointListHandle);
    static native int nSetLandmarks(long trackHandle, long pointListHandle);
    static native int nGetPredictedBounds(long trackHandle, Rectangle predictedBounds);
    static native int nGetTrackingStatus(long trackHandle, int[] status);
    static native int nCreate(long trackHandle, Rectangle bounds, int score, int trackingId, long landmarks);
    static native int nFromBuffer(long trackHandle, byte[] buffer);
    static native int nFromFile(long trackHandle, String path);
    static native int nGetAsDetectedFace(long trackHandle, long detFace);
    static native int nGetDistanceToCamera(long trackHandle, long image, int[] distance);
    static native int nGetExpandedBounds(long trackHandle, float widthExpandRatio, float heightExpandRatio, Rectangle newBounds);
    static native int nGetInterocularDistance(long trackHandle, int[] distance);
    static native int nGetPortraitBounds(long trackHandle, float eyeToEyeRatio, float aspectRatio, float expandRatio, Rectangle portraitBounds);
    static native int nRescale(long trackHandle, float ratio);
    static native int nRotate(long trackHandle, int angleDegree, Point center);
    static native int nToBuffer(long trackHandle, byte[] buffer, int[] size);
    static native int nToFile(long trackHandle, String path);
    static native int nTranslate(long trackHandle, int translationX, int translationY);
}
