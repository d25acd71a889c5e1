/*
 * Wraps a native byte buffer reached through a handle, copies its contents out as a Java byte
 * array, and can copy it natively into a newly allocated buffer. Every native result other than
 * success becomes a FingerException, except in clone. close frees the handle only when the
 * no-argument constructor created it.
 */
package eu.id3.finger;

import java.io.Serializable;

public class ImageBuffer implements AutoCloseable, Serializable {
	static { FingerNative.loadLibraries(); }

	private static final long serialVersionUID = 1L;
	private transient long handle;
	private transient boolean disposable;

	public ImageBuffer() throws FingerException {
		disposable = true;
		long[] handleContainer = { 0 };
		int code = nInitialize(handleContainer);
		if (code != FingerError.SUCCESS.getValue())
			throw new FingerException(code);
		handle = handleContainer[0];
	}

	public ImageBuffer(long handle) throws FingerException {
		this.handle = handle;
		this.disposable = false;
	}

	public void close() {
		if (disposable) {
			long[] handleContainer = { handle };
			nDispose(handleContainer);
			handle = handleContainer[0];
		}
	}

	protected void finalize() {
		close();
	}

	public long getHandle() {
		return handle;
	}

	@Override
	public ImageBuffer clone() throws FingerException {
		// The copy goes into a buffer this object allocates; on failure that buffer is closed and
		// null is returned.
		ImageBuffer obj = new ImageBuffer();
		int code = nCopyTo(handle, obj.getHandle());
		if (code != FingerError.SUCCESS.getValue()) {
			obj.close();
			return null;

		}
		return obj;
	}

	public byte[] getData() throws FingerException {
		// A null first call reports the data length in bufferSize[0]; on INSUFFICIENT_BUFFER an
		// array of that length, say 1024 bytes, is allocated and filled by the second call.
		int[] bufferSize = { -1 };
		int code = nGetData(handle, null, bufferSize);
		byte[] buffer = null;
		if (code == FingerError.INSUFFICIENT_BUFFER.getValue()) {
			buffer = new byte[bufferSize[0]];
			code = nGetData(handle, buffer, bufferSize);
		}
		if (code != FingerError.SUCCESS.getValue())
			throw new FingerException(code);
		return buffer;
	}

	static native int nInitialize(long[] handleContainer);

	static native int nDispose(long[] handleContainer);

	static native int nCopyTo(long bufferHandle, long targetHandle);

	static native int nGetData(long bufferHandle, byte[] buffer, int[] resultContainer);
}
