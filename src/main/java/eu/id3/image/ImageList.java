/*
 * Wraps a native list of images held by handle and indexed by int position from Java. Instances
 * built with no argument create and own the list, while those built from a handle only borrow it.
 * Each method passes the handle and its arguments to a static native call and turns any
 * non-SUCCESS code into an ImageException. get fills a new Image through that Image's handle.
 */
package eu.id3.image;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class ImageList implements AutoCloseable, Serializable, Iterable<Image> {

	private transient long handle;
	private transient boolean disposable;

	private static final long serialVersionUID = 1L;

    static {
    	ImageNative.loadLibraries();
    }


	/**
	 * nInitialize fills the one-element array with the handle; on failure the field stays unset
	 * and the constructor throws.
	 */
	public ImageList() throws ImageException {
		disposable = true;
		long[] hImageList = {0};
		int rc = nInitialize(hImageList);
		if (rc != ImageError.SUCCESS.getValue()) {
			throw new ImageException(rc);
		}
		handle = hImageList[0];
	}

	public ImageList(long handle) throws ImageException {
		this.handle = handle;
		disposable = false;
	}

	public void close() {
		if (disposable) {
			long[] hImageList = {handle};
			nDispose(hImageList);
			handle = hImageList[0];
		}
	}

	protected void finalize() {
		close();
	}

	public long getHandle() {
		return handle;
	}

	/**
	 * Copies into a newly created owned list; a failing copy code returns null instead of
	 * throwing.
	 */
	public ImageList clone() throws ImageException {
		ImageList target = new ImageList();
		int rc = nCopyTo(handle, target.getHandle());
		if (rc != ImageError.SUCCESS.getValue()) {
			return null;
		}
		return target;
	}

	public void clear() throws ImageException {
		int rc = nClear(handle);
		if (rc != ImageError.SUCCESS.getValue()) {
			throw new ImageException(rc);
		}
	}

	public void add(Image value) throws ImageException {
		int rc = nAdd(handle, value.getHandle());
		if (rc != ImageError.SUCCESS.getValue()) {
			throw new ImageException(rc);
		}
	}

	/**
	 * No index check is made here; whatever code nGet returns for a bad index is thrown as an
	 * ImageException.
	 */
	public Image get(int index) throws ImageException {
		Image value = new Image();
		int rc = nGet(handle, index, value.getHandle());
		if (rc != ImageError.SUCCESS.getValue()) {
			throw new ImageException(rc);
		}
		return value;
	}

	public void set(int index, Image value) throws ImageException {
		int rc = nSet(handle, index, value.getHandle());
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
	public Iterator<Image> iterator() {
		// The count is read once, when the iterator is created. For a list of 3 it then yields
		// get(0), get(1) and get(2), and the fourth next throws NoSuchElementException.
		return new Iterator<Image>() {

			private int index = 0;
			private final int size = getCount();

			@Override
			public boolean hasNext() {
				return index < size;
			}

			@Override
			public Image next() {
				if ( !hasNext() )
					throw new NoSuchElementException();
				return get(index++);
			}
		};
	}

	static native int nInitialize(long[] handle);
	static native int nCopyTo(long handle, long targetHandle);
	static native int nClear(long handle);
	static native int nAdd(long handle, long valueHandle);
	static native int nGet(long handle, int index, long valueHandle);
	static native int nSet(long handle, int index, long valueHandle);
	static native int nGetCount(long handle, int[] count);
	static native int nRemoveAt(long handle, int index);
	static native int nResize(long handle, int newSize);
	static native int nDispose(long[] handle);
}
