/*
 * Wraps a native list of Point values reached by handle. Unlike the image and string wrappers,
 * points cross to native code as Java objects: add and set pass the Point itself, and get creates
 * an empty Point that nGet fills in place. Owned instances come from the no-argument constructor
 * and are released by close, while instances made from a handle are never disposed here. Any
 * non-SUCCESS return code becomes an ImageException.
 */
package eu.id3.image;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class PointList implements AutoCloseable, Serializable, Iterable<Point> {

	private transient long handle;
	private transient boolean disposable;

	private static final long serialVersionUID = 1L;

    static {
    	ImageNative.loadLibraries();
    }


	public PointList() throws ImageException {
		disposable = true;
		long[] hPointList = {0};
		int rc = nInitialize(hPointList);
		if (rc != ImageError.SUCCESS.getValue()) {
			throw new ImageException(rc);
		}
		handle = hPointList[0];
	}

	/**
	 * Borrowed handle: disposable stays false, so close and finalize leave the native list alone.
	 */
	public PointList(long handle) throws ImageException {
		this.handle = handle;
		disposable = false;
	}

	public void close() {
		if (disposable) {
			long[] hPointList = {handle};
			nDispose(hPointList);
			handle = hPointList[0];
		}
	}

	protected void finalize() {
		close();
	}

	public long getHandle() {
		return handle;
	}

	/**
	 * The copy target is a new owned list; when nCopyTo fails, null is returned instead of an
	 * exception.
	 */
	public PointList clone() throws ImageException {
		PointList target = new PointList();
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

	public void add(Point value) throws ImageException {
		int rc = nAdd(handle, value);
		if (rc != ImageError.SUCCESS.getValue()) {
			throw new ImageException(rc);
		}
	}

	/**
	 * The Point is built with its default constructor and filled by nGet. Java makes no bounds
	 * check, so a bad index is reported only through the returned code.
	 */
	public Point get(int index) throws ImageException {
		Point value = new Point();
		int rc = nGet(handle, index, value);
		if (rc != ImageError.SUCCESS.getValue()) {
			throw new ImageException(rc);
		}
		return value;
	}

	public void set(int index, Point value) throws ImageException {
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
	public Iterator<Point> iterator() {
		// The size is fixed from getCount when the iterator is created. With 2 points, hasNext is
		// true for indices 0 and 1, and the third next throws NoSuchElementException.
		return new Iterator<Point>() {

			private int index = 0;
			private final int size = getCount();

			@Override
			public boolean hasNext() {
				return index < size;
			}

			@Override
			public Point next() {
				if ( !hasNext() )
					throw new NoSuchElementException();
				return get(index++);
			}
		};
	}

	static native int nInitialize(long[] handle);
	static native int nCopyTo(long handle, long targetHandle);
	static native int nClear(long handle);
	static native int nAdd(long handle, Point value);
	static native int nGet(long handle, int index, Point value);
	static native int nSet(long handle, int index, Point value);
	static native int nGetCount(long handle, int[] count);
	static native int nRemoveAt(long handle, int index);
	static native int nResize(long handle, int newSize);
	static native int nDispose(long[] handle);
}
