/*
 * Wraps a native finger detector that is reached only through a long handle. The no-arg
 * constructor asks the native library to create a detector and owns it; the long constructor only
 * wraps a handle created elsewhere. The confidence-threshold and thread-count accessors and
 * detectFingers pass that handle to native calls. Every native call returns an int status, and any
 * status other than SUCCESS's value is rethrown as a FingerException carrying that code. The
 * static block loads the native libraries when the class initializes, so the native methods are
 * bound before any instance uses them.
 */
package eu.id3.finger;

import java.io.Serializable;

public class FingerDetector implements AutoCloseable, Serializable {
	
	private static final long serialVersionUID = 1L;

	static {
		FingerNative.loadLibraries();
	}

	/**
	 * Transient, so Java serialization does not carry it: a deserialized instance gets 0 here and
	 * false in disposable.
	 */
	private transient long handle;
	/**
	 * True only for an instance that created its own native object, so close() never disposes a
	 * borrowed handle.
	 */
	private transient boolean disposable;
	
	public FingerDetector() throws FingerException {
		disposable = true;
		// One-slot array used as an out parameter; nInitialize writes the new handle into element
		// 0.
		long[] handle = new long[1] ;
		int errorCode = FingerDetector.nInitialize(handle);
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
		this.handle = handle[0];
	}
	
	/**
	 * Wraps an existing handle without taking ownership, so close() and the finalizer leave it
	 * alone.
	 */
	public FingerDetector(long handle) throws FingerException {
		this.handle = handle;
		disposable = false;
	}
	
	@Override
	public void close() {
		if (disposable) {
			// The handle goes in through an array so nDispose can write a value back, which is
			// stored so later calls see what native code left.
			long[] handle = { this.handle };
			FingerDetector.nDispose(handle);
			this.handle = handle[0];
		}
	}
	
	@Override
	protected void finalize() {
		// Fallback for instances that were never closed explicitly.
		close();
	}
	
	public long getHandle() {
		return handle;
	}
	
	public int getConfidenceThreshold() throws FingerException {
		int[] confidenceThreshold = new int[1];
		int errorCode = FingerDetector.nGetConfidenceThreshold(handle, confidenceThreshold);
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
		return confidenceThreshold[0];
	}
	
	public void setConfidenceThreshold(int confidenceThreshold) throws FingerException {
		int errorCode = FingerDetector.nSetConfidenceThreshold(handle, confidenceThreshold);
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
	}
	
	public int getThreadCount() throws FingerException {
		int[] threadCount = new int[1];
		int errorCode = FingerDetector.nGetThreadCount(handle, threadCount);
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
		return threadCount[0];
	}
	
	public void setThreadCount(int threadCount) throws FingerException {
		int errorCode = FingerDetector.nSetThreadCount(handle, threadCount);
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
	}
	
	public DetectedFingerList detectFingers(FingerImage image) throws FingerException {
		// The list is created first because native code writes the detected fingers into its
		// handle.
		DetectedFingerList result = new DetectedFingerList();
		int errorCode = FingerDetector.nDetectFingers(handle, image.getHandle(), result.getHandle());
		if (errorCode != FingerError.SUCCESS.getValue()) {
			// The list is closed before throwing, so a failed detection leaves no live native list
			// behind.
			result.close();
			throw new FingerException(errorCode);
		}
		return result;

	}
	
	static native int nInitialize(long[] handle);
	
	static native int nDispose(long[] handle);
	
	static native int nGetConfidenceThreshold(long handle, int[] confidenceThreshold);
	
	static native int nSetConfidenceThreshold(long handle, int confidenceThreshold);
	
	static native int nGetThreadCount(long handle, int[] threadCount);
	
	static native int nSetThreadCount(long handle, int threadCount);
	
	static native int nDetectFingers(long handle, long imageHandle, long resultHandle);

	
}
