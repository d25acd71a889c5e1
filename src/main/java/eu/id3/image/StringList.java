/*
 * Wraps a native list of strings reached by handle. Strings go in as Java String values, but get
 * reads them back as raw bytes through a two-call size query and decodes them as UTF-8. The
 * no-argument constructor creates and owns the list, and close disposes it, while the handle
 * constructor only borrows. ImageDict uses this class to return its keys.
 */
package eu.id3.image;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class StringList implements AutoCloseable, Serializable, Iterable<String> {

	private transient long handle;
	private transient boolean disposable;

	private static final long serialVersionUID = 1L;

    static {
    	ImageNative.loadLibraries();
    }


	public StringList() throws ImageException {
		disposable = true;
		long[] hStringList = {0};
		int rc = nInitialize(hStringList);
		if (rc != ImageError.SUCCESS.getValue()) {
			throw new ImageException(rc);
		}
		handle = hStringList[0];
	}

	public StringList(long handle) throws ImageException {
		this.handle = handle;
		disposable = false;
	}

	public void close() {
		if (disposable) {
			long[] hStringList = {handle};
			nDispose(hStringList);
			handle = hStringList[0];
		}
	}

	protected void finalize() {
		close();
	}

	public long getHandle() {
		return handle;
	}

	public void clear() throws ImageException {
		int rc = nClear(handle);
		if (rc != ImageError.SUCCESS.getValue()) {
			throw new ImageException(rc);
		}
	}

	public void add(String value) throws ImageException {
		int rc = nAdd(handle, value);
		if (rc != ImageError.SUCCESS.getValue()) {
			throw new ImageException(rc);
		}
	}

	/**
	 * The first nGet passes a null buffer with len preset to -1 to ask for the size. On
	 * INSUFFICIENT_BUFFER an array of len[0] bytes is allocated and the call repeated; for
	 * example, a reported len[0] of 5 leads to a 5-byte array filled by the second call.
	 */
	public String get(int index) throws ImageException {
		int[] len = {-1};
		byte[] data = null;
		int rc = nGet(handle, index, null, len);
		if (rc == ImageError.INSUFFICIENT_BUFFER.getValue()) {
			data = new byte[len[0]];
			rc = nGet(handle, index, data, len);
		}
		// Any other code from either call, including a failed second call, is thrown as an
		// ImageException.
		if (rc != ImageError.SUCCESS.getValue()) {
			throw new ImageException(rc);
		}
		// Decodes exactly len[0] bytes as UTF-8.
		return new String(data, 0, len[0], StandardCharsets.UTF_8);
	}

	public void set(int index, String value) throws ImageException {
		int rc = nSet(handle, index, value);
		if (rc != ImageError.SUCCESS.getValue()) {
			throw new ImageException(rc);
		}
	}

	public int getCount() throws ImageException {
		int[] count = new int[1];
		int rc = nGetCount(handle, count);
		if (rc != ImageError.SUCCESS.getValue()) {
			throw new ImageException(rc);
		}
		return count[0];
	}

	public void removeAt(int index) throws ImageException {
		int rc = nRemoveAt(handle, index);
		if (rc != ImageError.SUCCESS.getValue()) {
			throw new ImageException(rc);
		}
	}

	public void resize(int newSize) throws ImageException {
		int rc = nResize(handle, newSize);
		if (rc != ImageError.SUCCESS.getValue()) {
			throw new ImageException(rc);
		}
	}



	@Override
	public Iterator<String> iterator() {
		// The count is fixed when the iterator is built, and each next call decodes its string
		// afresh through get.
		return new Iterator<String>() {

			private int index = 0;
			private final int size = getCount();

			@Override
			public boolean hasNext() {
				return index < size;
			}

			@Override
			public String next() {
				if ( !hasNext() )
					throw new NoSuchElementException();
				return get(index++);
			}
		};
	}

	static native int nInitialize(long[] handle);
	static native int nClear(long handle);
	static native int nAdd(long handle, String value);
	static native int nGet(long handle, int index, byte[] data, int[] len);
	static native int nSet(long handle, int index, String value);
	static native int nGetCount(long handle, int[] count);
	static native int nRemoveAt(long handle, int index);
	static native int nResize(long handle, int newSize);
	static native int nDispose(long[] handle);
}
