/*
 * Wraps a native extractor that turns a FingerImage into a FingerTemplate. Four model slots
 * (finger aligner, finger encoder, minutia detector and minutia encoder) and a thread count are
 * read and written through the handle. Getters fetch an int through a one-slot array and convert
 * it with FingerModel.fromValue; setters pass model.getValue(). Ownership follows the same rule as
 * the detector: only the no-arg constructor creates a native object, and only that instance
 * disposes it on close. Any status other than SUCCESS's value becomes a FingerException.
 */
package eu.id3.finger;

import java.io.Serializable;

public class FingerExtractor implements AutoCloseable, Serializable {
	
	private static final long serialVersionUID = 1L;

	static {
		FingerNative.loadLibraries();
	}

	/**
	 * Transient, so a deserialized instance has handle 0 and disposable false.
	 */
	private transient long handle;
	/**
	 * Set only by the no-arg constructor; close() disposes the native object only when this is
	 * true.
	 */
	private transient boolean disposable;
	
	public FingerExtractor() throws FingerException {
		disposable = true;
		// One-slot out parameter that nInitialize fills with the new handle.
		long[] handle = new long[1] ;
		int errorCode = FingerExtractor.nInitialize(handle);
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
		this.handle = handle[0];
	}
	
	/**
	 * Borrows a handle created elsewhere; this wrapper will never dispose it.
	 */
	public FingerExtractor(long handle) throws FingerException {
		this.handle = handle;
		disposable = false;
	}
	
	@Override
	public void close() {
		if (disposable) {
			// Passed by array so nDispose can write a value back, which replaces the stored
			// handle.
			long[] handle = { this.handle };
			FingerExtractor.nDispose(handle);
			this.handle = handle[0];
		}
	}
	
	@Override
	protected void finalize() {
		// Runs close() when the object is collected without an explicit close.
		close();
	}
	
	public long getHandle() {
		return handle;
	}
	
	public FingerModel getFingerAlignerModel() throws FingerException {
		// The native side writes the model's int code into element 0, and that code is then mapped
		// back to a FingerModel.
		int[] model = new int[1];
		int errorCode = FingerExtractor.nGetFingerAlignerModel(handle, model);
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
		return FingerModel.fromValue(model[0]);
	}
	
	/**
	 * Models reach the native side as their int value. A null model fails with
	 * NullPointerException before any native call.
	 */
	public void setFingerAlignerModel(FingerModel model) throws FingerException {
		int errorCode = FingerExtractor.nSetFingerAlignerModel(handle, model.getValue());
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
	}
	
	/**
	 * Same read path as the aligner model, applied to the finger encoder slot.
	 */
	public FingerModel getFingerEncoderModel() throws FingerException {
		int[] model = new int[1];
		int errorCode = FingerExtractor.nGetFingerEncoderModel(handle, model);
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
		return FingerModel.fromValue(model[0]);
	}
	
	/**
	 * As with the aligner setter, a null model throws before any native call.
	 */
	public void setFingerEncoderModel(FingerModel model) throws FingerException {
		int errorCode = FingerExtractor.nSetFingerEncoderModel(handle, model.getValue());
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
	}
	
	/**
	 * Reads the minutia detector slot, using the same out-array and fromValue conversion.
	 */
	public FingerModel getMinutiaDetectorModel() throws FingerException {
		int[] model = new int[1];
		int errorCode = FingerExtractor.nGetMinutiaDetectorModel(handle, model);
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
		return FingerModel.fromValue(model[0]);
	}
	
	public void setMinutiaDetectorModel(FingerModel model) throws FingerException {
		int errorCode = FingerExtractor.nSetMinutiaDetectorModel(handle, model.getValue());
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
	}
	
	/**
	 * Reads the minutia encoder slot in the same way.
	 */
	public FingerModel getMinutiaEncoderModel() throws FingerException {
		int[] model = new int[1];
		int errorCode = FingerExtractor.nGetMinutiaEncoderModel(handle, model);
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
		return FingerModel.fromValue(model[0]);
	}
	
	public void setMinutiaEncoderModel(FingerModel model) throws FingerException {
		int errorCode = FingerExtractor.nSetMinutiaEncoderModel(handle, model.getValue());
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
	}
	
	/**
	 * Returns the thread count stored in the native extractor, written back through a one-slot
	 * array.
	 */
	public int getThreadCount() throws FingerException {
		int[] threadCount = new int[1];
		int errorCode = FingerExtractor.nGetThreadCount(handle, threadCount);
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
		return threadCount[0];
	}
	
	public void setThreadCount(int threadCount) throws FingerException {
		int errorCode = FingerExtractor.nSetThreadCount(handle, threadCount);
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
	}
	
	public FingerTemplate createTemplate(FingerImage image) throws FingerException {
		// The template is created first, and native code fills it through its handle using the
		// image's handle as input.
		FingerTemplate tpl = new FingerTemplate();
		int errorCode = FingerExtractor.nCreateTemplate(handle, image.getHandle(), tpl.getHandle());
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
		return tpl;
	}
	
	/**
	 * Native entry points: each takes the extractor handle and returns a status code, and each
	 * int[] or long[] argument is a one-slot out parameter.
	 */
	static native int nInitialize(long[] handle);
	
	static native int nDispose(long[] handle);
	
	static native int nGetFingerAlignerModel(long handle, int[] model);
	
	static native int nSetFingerAlignerModel(long handle, int model);
	
	static native int nGetFingerEncoderModel(long handle, int[] model);
	
	static native int nSetFingerEncoderModel(long handle, int model);
	
	static native int nGetMinutiaDetectorModel(long handle, int[] model);
	
	static native int nSetMinutiaDetectorModel(long handle, int model);
		
	static native int nGetMinutiaEncoderModel(long handle, int[] model);
	
	static native int nSetMinutiaEncoderModel(long handle, int model);
		
	static native int nGetThreadCount(long handle, int[] threadCount);
	
	static native int nSetThreadCount(long handle, int threadCount);
		
	static native int nCreateTemplate(long handle, long image, long tpl);

	
}
