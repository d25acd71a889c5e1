package eu.id3.face;

import java.io.Serializable;

/**
 * Java wrapper around a native face tracker handle. The tracker owns and releases the handle only
 * when the no-argument constructor created it. The handle and the ownership flag are transient, so
 * serialization stores no native tracker state.
 */
public class FaceTracker implements AutoCloseable, Serializable
{
	private static final long serialVersionUID = 1;
	static { FaceNative.loadLibraries(); }
	public FaceTracker () throws FaceException
	{
		disposable = true;
		long[] out_tracker = new long[1];
		// The native call returns the new handle through a one-element array, because Java cannot
		// pass a long by reference.
		int retval = nInitialize(out_tracker);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		// This is assigned only after a zero status. If initialization throws, the field keeps its
		// default of 0.
		tracker = out_tracker [0];
	}
	
	/**
	 * Wraps a handle owned elsewhere. disposable stays false, so close() and finalize() never
	 * release it, and the owner must keep it alive while this wrapper is used.
	 */
	public FaceTracker (long p_handle) throws FaceException
	{
		tracker = p_handle;
		disposable = false;
	}
	
	/**
	 * Releases the handle only when this instance created it. Whatever value nDispose leaves in
	 * the array becomes the stored handle, so a second close() passes that value back to nDispose.
	 */
	public void close()
	{
		if(disposable)
		{
			long[] out_tracker = {tracker};
			nDispose(out_tracker);
			tracker = out_tracker [0];
		}
	}
	
	/**
	 * Releases an owned tracker on garbage collection if close() was never called. Wrapping
	 * instances release nothing.
	 */
	protected void finalize()
	{
		this.close();
	}
	
	/** Returns the face tracker's native handle to use when interfacing directly with the native library. */
	public long getHandle() { return tracker; }
	
	/**
	 * Every getter follows one pattern: the native call writes into a one-element array, and any
	 * status other than SUCCESS throws FaceException carrying that code.
	 */
	public int getConfidenceThreshold() throws FaceException
	{
		int[] out_value = new int[1];
		int retval = nGetConfidenceThreshold(tracker, out_value);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		return out_value [0];
	}
	
	/** 
	 * Sets the confidence threshold for face detection. 
	 * 
	 * @param p_value The confidence threshold.
	 * 
	 */
	public void setConfidenceThreshold(int p_value) throws FaceException
	{
		int retval = nSetConfidenceThreshold(tracker, p_value);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
	}
	
	public FaceModel getDetectionModel() throws FaceException
	{
		int[] out_value = new int[1];
		int retval = nGetDetectionModel(tracker, out_value);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		// The raw native int is converted back to the FaceModel enum.
		return FaceModel.fromValue(out_value [0]);
	}
	
	/** 
	 * Sets the detection model. 
	 * 
	 * @param p_value The detector model to use for face tracking.
	 * 
	 */
	public void setDetectionModel(FaceModel p_value) throws FaceException
	{
		// A null model throws NullPointerException before the native call is made.
		int retval = nSetDetectionModel(tracker, p_value.getValue());
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
	}
	
	public FaceModel getEncodingModel() throws FaceException
	{
		int[] out_value = new int[1];
		int retval = nGetEncodingModel(tracker, out_value);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		return FaceModel.fromValue(out_value [0]);
	}
	
	/** 
	 * Sets the face encoding model, which affects templates obtained from faces. 
	 * 
	 * @param p_value The encoding model to use for templates.
	 * 
	 */
	public void setEncodingModel(FaceModel p_value) throws FaceException
	{
		int retval = nSetEncodingModel(tracker, p_value.getValue());
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
	}
	
	public int getMatchThreshold() throws FaceException
	{
		int[] out_value = new int[1];
		int retval = nGetMatchThreshold(tracker, out_value);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		return out_value [0];
	}
	
	/** 
	 * Sets the minimum score for a pair of face tracks to be considered the same person. 
	 * 
	 * @param p_value The minimum match score.
	 */
	public void setMatchThreshold(int p_value) throws FaceException
	{
		int retval = nSetMatchThreshold(tracker, p_value);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
	}
	
	/**
	 * Counted in frames, as the setter documents.
	 */
	public int getMaximumTrackedFaceAge() throws FaceException
	{
		int [] out_value = new int [1];
		int retval = nGetMaximumTrackedFaceAge(tracker, out_value);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		return out_value [0];
	}
	
	/** 
	 * The maximum age of a face track being tracked without being detected. 
	 * This property is frame-based. 
	 * 
	 * @param p_value The maximum age for a face track, in frames.
	*/
	public void setMaximumTrackedFaceAge(int p_value) throws FaceException
	{
		int retval = nSetMaximumTrackedFaceAge(tracker, p_value);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
	}
	
	public int getMinimumTrackedFaceAge() throws FaceException
	{
		int [] out_value = new int [1];
		int retval = nGetMinimumTrackedFaceAge(tracker, out_value);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		return out_value [0];
	}
	
	/** 
	 * The minimum age of a face track to be considered a detected face. 
	 * This property is frame-based. 
	 * 
	 * @param p_value The minimum age for a detected face, in frames.
	 */
	public void setMinimumTrackedFaceAge(int p_value) throws FaceException
	{
		int retval = nSetMinimumTrackedFaceAge(tracker, p_value);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
	}
	
	public int getNmsIouThreshold() throws FaceException
	{
		int [] out_value = new int [1];
		int retval = nGetNmsIouThreshold(tracker, out_value);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		return out_value [0];
	}
	
	/** 
	 * Sets the maximum allowed intersection over union of two overlapping face bounding boxes 
	 * used by non-maximum suppression. 
	 */
	public void setNmsIouThreshold(int p_value) throws FaceException
	{
		int retval = nSetNmsIouThreshold(tracker, p_value);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
	}
	
	public int getThreadCount() throws FaceException
	{
		int [] out_value = new int [1];
		int retval = nGetThreadCount(tracker, out_value);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
		return out_value [0];
	}
	
	/** 
	 * The number of threads to use for face detection and encoding operations.
	 */
	public void setThreadCount(int p_value) throws FaceException
	{
		int retval = nSetThreadCount(tracker, p_value);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
	}
	
	/** Tracks the faces in an image and stores the tracked faces in the given list. */
	public void trackFaces(Image p_image, TrackedFaceList p_out_tracked_faces) throws FaceException
	{
		int retval = nTrackFaces(tracker, p_image.getHandle(), p_out_tracked_faces.getHandle());
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
	}
	
	/** Warms up the face tracker for the given image size. */
	public void warmUp(int p_width, int p_height) throws FaceException
	{
		int retval = nWarmUp(tracker, p_width, p_height);
		if(retval != FaceError.SUCCESS.getValue()) { throw new FaceException(retval); }
	}
	
	static native int nInitialize(long[] out_tracker);
	static native int nDispose(long[] in_out_tracker);
	
	static native int nGetConfidenceThreshold(long in_tracker, int[] out_value);
	static native int nSetConfidenceThreshold(long in_tracker, int in_value);
	
	static native int nGetDetectionModel(long in_tracker, int[] out_value);
	static native int nSetDetectionModel(long in_tracker, int in_value);
	
	static native int nGetEncodingModel(long in_tracker, int[] out_value);
	static native int nSetEncodingModel(long in_tracker, int in_value);
	
	static native int nGetMatchThreshold(long in_tracker, int[] out_value);
	static native int nSetMatchThreshold(long in_tracker, int in_value);
	
	static native int nGetMaximumTrackedFaceAge(long in_tracker, int[] out_value);
	static native int nSetMaximumTrackedFaceAge(long in_tracker, int in_value);
	
	static native int nGetMinimumTrackedFaceAge(long in_tracker, int[] out_value);
	static native int nSetMinimumTrackedFaceAge(long in_tracker, int in_value);
	
	static native int nGetNmsIouThreshold(long in_tracker, int[] out_value);
	static native int nSetNmsIouThreshold(long in_tracker, int in_value);
	
	static native int nGetThreadCount(long in_tracker, int[] out_value);
	static native int nSetThreadCount(long in_tracker, int in_value);
	
	static native int nTrackFaces(long in_tracker, long in_image, long in_out_tracked_faces);
	static native int nWarmUp(long in_tracker, int in_width, int in_height);
	
	/**
	 * Native handle. It is 0 until initialization succeeds.
	 */
	private transient long tracker;
	private transient boolean disposable;
};
