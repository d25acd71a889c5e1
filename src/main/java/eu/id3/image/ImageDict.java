/*
 * Exposes a native string-keyed collection of images through a handle, owned or borrowed as in the
 * other wrappers. Lookups and key listings fill Java objects created here, an Image or a
 * StringList, by passing their handles to the native call. Iteration walks the key list and
 * fetches each value by key. Every native return code other than SUCCESS becomes an
 * ImageException.
 */
package eu.id3.image;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class ImageDict implements AutoCloseable, Serializable, Iterable<Image> {

	private transient long handle;
	private transient boolean disposable;

	private static final long serialVersionUID = 1L;

    static {
    	ImageNative.loadLibraries();
    }


	public ImageDict() throws ImageException {
		disposable = true;
		long[] hImageDict = {0};
		int rc = nInitialize(hImageDict);
		if (rc != ImageError.SUCCESS.getValue()) {
			throw new ImageException(rc);
		}
		handle = hImageDict[0];
	}

	/**
	 * Wraps a handle owned elsewhere; close on this instance does nothing, so the handle's owner
	 * must release it.
	 */
	public ImageDict(long handle) throws ImageException {
		this.handle = handle;
		disposable = false;
	}

	public void close() {
		if (disposable) {
			long[] hImageDict = {handle};
			nDispose(hImageDict);
			handle = hImageDict[0];
		}
	}

	protected void finalize() {
		close();
	}

	public long getHandle() {
		return handle;
	}

	/**
	 * Creates a new owned dictionary and has native code copy this one into it; a failure code
	 * yields null rather than an exception.
	 */
	public ImageDict clone() throws ImageException {
		ImageDict target = new ImageDict();
		int rc = nCopyTo(handle, target.getHandle());
		if (rc != ImageError.SUCCESS.getValue()) {
			return null;
		}
		return target;
	}

	/**
	 * The returned StringList is created by its no-argument constructor and so owns its native
	 * list; the caller should close it.
	 */
	public StringList getKeys() throws ImageException {
		StringList keys = new StringList();
		int rc = nGetKeys(handle, keys.getHandle());
		if (rc != ImageError.SUCCESS.getValue()) {
			throw new ImageException(rc);
		}
		return keys;
	}

	public void clear() throws ImageException {
		int rc = nClear(handle);
		if (rc != ImageError.SUCCESS.getValue()) {
			throw new ImageException(rc);
		}
	}

	public void add(String key, Image value) throws ImageException {
		int rc = nAdd(handle, key, value.getHandle());
		if (rc != ImageError.SUCCESS.getValue()) {
			throw new ImageException(rc);
		}
	}

	/**
	 * A fresh Image is created here and its handle handed to nGet to be filled, so each call
	 * returns a separate Java object.
	 */
	public Image get(String key) throws ImageException {
		Image value = new Image();
		int rc = nGet(handle, key, value.getHandle());
		if (rc != ImageError.SUCCESS.getValue()) {
			throw new ImageException(rc);
		}
		return value;
	}

	public void set(String key, Image value) throws ImageException {
		int rc = nSet(handle, key, value.getHandle());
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

	/**
	 * The answer comes back through a one-element boolean array, so the int return stays a status
	 * code.
	 */
	public boolean containsKey(String key) throws ImageException {
		boolean[] contains = new boolean[1];
		int rc = nContainsKey(handle, key, contains);
		if (rc != ImageError.SUCCESS.getValue()) {
			throw new ImageException(rc);
		}
		return contains[0];
	}

	public void remove(String key) throws ImageException {
		int rc = nRemove(handle, key);
		if (rc != ImageError.SUCCESS.getValue()) {
			throw new ImageException(rc);
		}
	}



	@Override
	public Iterator<Image> iterator() {
		// The key list and count are read once, when the iterator is made, so creating it can
		// itself throw ImageException, and later changes to the dictionary are not in the
		// snapshot. With 2 keys, next returns the values for key 0 and then key 1, and the third
		// hasNext returns false.
		return new Iterator<Image>() {

			private int index = 0;
			private final StringList keyList = getKeys();
			private final int size = getCount();

			@Override
			public boolean hasNext() {
				// The owned key list is released once the keys are used up.
				if (index >= size) {
					keyList.close();
				}
				return index < size;
			}


			@Override
			public Image next() {
				// next goes through hasNext, so running past the end also releases the key list
				// before NoSuchElementException is thrown.
				if ( !hasNext() )
					throw new NoSuchElementException();
				return get(keyList.get(index++));
			}
		};
	}

	static native int nInitialize(long[] handle);
	static native int nCopyTo(long handle, long targetHandle);
	static native int nGetKeys(long handle, long keyHandle);
	static native int nClear(long handle);
	static native int nAdd(long handle, String key, long valueHandle);
	static native int nGet(long handle, String key, long valueHandle);
	static native int nSet(long handle, String key, long valueHandle);
	static native int nGetCount(long handle, int[] count);
	static native int nContainsKey(long handle, String key, boolean[] contains);
	static native int nRemove(long handle, String key);
	static native int nDispose(long[] handle);
}
