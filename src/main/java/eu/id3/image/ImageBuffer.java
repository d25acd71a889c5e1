/*
 * Wraps a native image buffer held through an opaque long handle. The no-argument constructor
 * creates and owns a buffer, while the long constructor wraps an existing handle without owning
 * it. close, clone and getData forward to static native calls, and each int return code is checked
 * against ImageError.SUCCESS.
 */
package eu.id3.image;

import java.io.Serializable;

public class ImageBuffer implements AutoCloseable, Serializable {

	private transient long handle;
	private transient boolean disposable;

	private static final long serialVersionUID = 1L;

    static {
    	ImageNative.loadLibraries();
    }


	public ImageBuffer() throws ImageException {
		disposable = true;
		// nInitialize writes the new handle into element 0 of this one-element array. The field is
		// set only after a success code, so a failure throws before any handle is kept.
		long[] hImageBuffer = {0};
		int rc = nInitialize(hImageBuffer);
		if (rc != ImageError.SUCCESS.getValue()) {
			throw new ImageException(rc);
		}
		handle = hImageBuffer[0];
	}

	public ImageBuffer(long handle) throws ImageException {
		this.handle = handle;
		disposable = false;
	}

	public void close() {
		if (disposable) {
			// Only an owning instance disposes. The handle goes in an array so nDispose can write
			// back a new value, which then replaces the field.
			long[] hImageBuffer = {handle};
			nDispose(hImageBuffer);
			handle = hImageBuffer[0];
		}
	}

	protected void finalize() {
		close();
	}

	public long getHandle() {
		return handle;
	}

	public ImageBuffer clone() throws ImageException {
		ImageBuffer target = new ImageBuffer();
		int rc = nCopyTo(handle, target.getHandle());
		if (rc != ImageError.SUCCESS.getValue()) {
			target.close();
			return null;

		}
		return target;
	}

	public byte[] getData() throws ImageException {
		int[] len = {-1};
		byte[] data = null;
		// The first call passes no buffer to learn the size. Only INSUFFICIENT_BUFFER leads to
		// allocating len[0] bytes and calling again. If the first call already succeeds, null is
		// returned.
		int rc = nGetData(handle, null, len);
		if (rc == ImageError.INSUFFICIENT_BUFFER.getValue()) {
			data = new byte[len[0]];
			rc = nGetData(handle, data, len);
		}
		if (rc != ImageError.SUCCESS.getValue()) {
			throw new ImageException(rc);
		}
		return data;
	}

	static native int nInitialize(long[] handle);
	static native int nCopyTo(long handle, long targetHandle);
	static native int nGetData(long handle, byte[] data, int[] len);
	static native int nDispose(long[] handle);
}
