package eu.id3.face;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * List of bidimensional vectors of sub-pixel coordinates
 */
public class PointList
	implements AutoCloseable, Serializable, Iterable<Point>
{

	private static final long serialVersionUID = 1L;

	static
	{
		// Loads the native libraries before any binding below can run.
		FaceNative.loadLibraries();
	}

	// An auto-generated native handle
	private transient long handle;
	// Tells whether the native instance must be disposed or not
	private transient boolean disposable;

	/**
	 * Creates an empty list of bidimensional vectors of sub-pixel coordinates
	 */
	public PointList()
		throws FaceException
	{
		// Set before the native call, so an instance made here is always owned and released by
		// close().
		disposable = true;
		final long[] handles = { 0 };
		// The native side writes the new list handle into the array slot. The field is assigned
		// only after success.
		int errCode = PointList.nInitialize(handles);
		if (errCode != FaceError.SUCCESS.getValue())
			throw new FaceException(errCode);
		handle = handles[0];
	}

	/**
	 * Use a handle obtained from the native face SDK : the instance will never be released automatically by the JVM
	 *
	 * @param handle Handle of the native face SDK list to encapsulate
	 */
	public PointList(final long handle)
		throws FaceException
	{
		// Wraps an external handle. close() and finalize() never release it.
		this.handle = handle;
		disposable = false;
	}

	/**
	 * Releases the native face SDK list of bidimensional vectors of sub-pixel coordinates
	 */
	@Override
	public void close()
	{
		if (disposable)
		{
			// The handle goes in through an array so the native dispose can write a value back,
			// which then replaces the field.
			final long[] handles = { handle };
			PointList.nDispose(handles);
			handle = handles[0];

		}
	}

	/**
	 * Releases an owned list at collection if close() was never called.
	 */
	@Override
	protected void finalize()
	{
		close();
	}

	/**
	 * Gets the native face SDK list handle to use natively
	 *
	 * @return List handle
	 */
	public long getHandle()
	{
		return handle;
	}

	/**
	 * Copies the list of bidimensional vectors of sub-pixel coordinates
	 *
	 * @return Copy of the other list
	 */
	public PointList clone()
		throws FaceException
	{
		// The native side copies into a new, owned, empty list.
		final PointList retVal = new PointList();
		final int errCode = PointList.nCopyTo(handle, retVal.getHandle());
		// A failed copy returns null rather than throwing, so callers must check the result.
		if (errCode != FaceError.SUCCESS.getValue()) {
			retVal.close();
			return null;
		}
		return retVal;

	}

	/**
	 * Removes all elements of the list of bidimensional vectors of sub-pixel coordinates
	 */
	public void clear()
		throws FaceException
	{
		final int errCode = PointList.nClear(handle);
		if (errCode != FaceError.SUCCESS.getValue())
			throw new FaceException(errCode);
	}

	/**
	 * Adds the specified Point to the list
	 *
	 * @param pt Point object to add
	 */
	public void add(final Point pt)
		throws FaceException
	{
		// The Point object itself is passed, not a native handle, unlike ImageList.add.
		final int errCode = PointList.nAdd(handle, pt);
		if (errCode != FaceError.SUCCESS.getValue())
			throw new FaceException(errCode);
	}

	/**
	 * Gets an Point object from the list of Point objects, given its index
	 *
	 * @param index Index position of the Point to retrieve
	 *
	 * @return Point instance
	 */
	public Point get(final int index)
		throws FaceException
	{
		// The native side fills the fields of this new Point, so each call returns a separate
		// object.
		final Point pt = new Point();
		final int errCode = PointList.nGet(handle, index, pt);
		if (errCode != FaceError.SUCCESS.getValue())
			throw new FaceException(errCode);
		return pt;
	}

	/**
	 * Sets a Point object of the list, given its index
	 *
	 * @note Recommended method to replace an existing Point object in the list
	 *
	 * @param index Index position of the Point to replace
	 * @param pt Point instance to set in the list (at the specified index position)
	 */
	public void set(final int index,
					final Point pt)
		throws FaceException
	{
		final int errCode = PointList.nSet(handle, index, pt);
		if (errCode != FaceError.SUCCESS.getValue())
			throw new FaceException(errCode);
	}

	/**
	 * Number of Point objects
	 *
	 * @return Number of Point objects
	 */
	public int getCount()
		throws FaceException
	{
		// Out-parameter: the native side writes the count into element 0.
		final int[] count = new int[1];
		final int errCode = PointList.nGetCount(handle, count);
		if (errCode != FaceError.SUCCESS.getValue())
			throw new FaceException(errCode);
		return count[0];
	}

	/**
	 * Removes an Point object from the list, given its index
	 *
	 * @param index Index position of the Point to remove
	 */
	public void removeAt(final int index)
		throws FaceException
	{
		final int errCode = PointList.nRemoveAt(handle, index);
		if (errCode != FaceError.SUCCESS.getValue())
			throw new FaceException(errCode);
	}

	/**
	 * Resizes the list of bidimensional vectors of sub-pixel coordinates to the specified size
	 *
	 * @param size Size of the list of bidimensional vectors of sub-pixel coordinates
	 */
	public void resize(final int size)
		throws FaceException
	{
		// The native side decides what values fill any new slots when the list grows.
		final int errCode = PointList.nResize(handle, size);
		if (errCode != FaceError.SUCCESS.getValue())
			throw new FaceException(errCode);
	}

	@Override
	public Iterator<Point> iterator()
	{
		return new Iterator<Point>()
		{
			private int             index   = 0;
			// The count is read once. Elements added after iterator() runs are not visited, and
			// removing elements makes get() throw past the new end.
			private final int       size    = PointList.this.getCount();

			@Override
			public boolean hasNext()
			{
				return index < size;
			}

			@Override
			public Point next()
			{
				if (hasNext() == false)
				{
					throw new NoSuchElementException();
				}
				// Post-increment: returns element index, then advances.
				return PointList.this.get(index++);
			}
		};
	}

	/*
	 * Native bindings
	 */

	native static int nInitialize(long[] handle);
	native static int nDispose(long[] handle);
	native static int nCopyTo(long handle,
							  long otherHandle);
	native static int nAdd(long handle,
						   final Point pt);
	native static int nClear(long handle);
	native static int nGet(long handle,
						   int index,
						   final Point pt);
	native static int nSet(long handle,
						   int index,
						   final Point pt);
	native static int nGetCount(long handle, int count[]);
	native static int nRemoveAt(long handle,
								int index);
	native static int nResize(long handle,
							  int size);
}
