/*
 * Wraps a native list of detected fingers held through a long handle. Each list operation forwards
 * to a static native call whose int status is turned into a FingerException unless it is
 * FingerError.SUCCESS. Elements cross the boundary as handles: writes pass an existing
 * DetectedFinger's handle, while reads allocate a new owned DetectedFinger for native code to
 * fill. Ownership follows the same owned-versus-borrowed rule as DetectedFinger, and iteration is
 * built on getCount plus indexed get.
 */
package eu.id3.finger;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class DetectedFingerList implements AutoCloseable, java.io.Serializable, Iterable<DetectedFinger>
{
	// ----------------------------------------------------------------
	// 	Private constants
	// ----------------------------------------------------------------
	private static final long serialVersionUID = 1L;

	// ----------------------------------------------------------------
	// 	Public methods
	// ----------------------------------------------------------------
	public DetectedFingerList() throws FingerException
	{
		_disposable = true;
		long[] handle_ = new long[1];
		int result = nInitialize(handle_);
		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}
		_handle = handle_[0];
	}

	// Wraps an existing native handle without taking ownership of it
	public DetectedFingerList(long handle) throws FingerException
	{
		_handle = handle;
		_disposable = false;
	}

	@Override
	public void close()
	{
		if (_disposable)
		{
			// The handle is passed in an array so nDispose can write back, and _handle keeps the
			// value it returns.
			long[] handle_ = { _handle };
			nDispose(handle_);
			_handle = handle_[0];
		}
	}
	@Override
	protected void finalize()
	{
		close();
	}

	public long getHandle()
	{
		return _handle;
	}

	@Override
	public DetectedFingerList clone() throws FingerException
	{
		// A failed nCopyTo returns null rather than throwing, leaving the new list unused.
		DetectedFingerList that = new DetectedFingerList();

		return nCopyTo(_handle, that.getHandle()) != FingerError.SUCCESS.getValue() ? null : that;
	}

	public void clear() throws FingerException
	{
		int result = nClear(_handle);
		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}
	}
	public void add(DetectedFinger finger) throws FingerException
	{
		// Only the element's handle is handed over, and nAdd decides how the list stores it.
		int result = nAdd(_handle, finger.getHandle());
		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}
	}
	public DetectedFinger get(int index) throws FingerException
	{
		// Each call creates a new owned DetectedFinger that nGet fills from the element at index,
		// and the caller is responsible for closing it.
		DetectedFinger finger = new DetectedFinger();
		int result = nGet(_handle, index, finger.getHandle());
		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}
		return finger;
	}
	public void set(int index, DetectedFinger finger) throws FingerException
	{
		int result = nSet(_handle, index, finger.getHandle());
		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}
	}
	public int getCount() throws FingerException
	{
		int[] count = new int[1];
		int result = nGetCount(_handle, count);
		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}
		return count[0];
	}
	public void removeAt(int index) throws FingerException
	{
		int result = nRemoveAt(_handle, index);
		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}
	}
	public void resize(int size) throws FingerException
	{
		int result = nResize(_handle, size);
		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}
	}

	public Iterator<DetectedFinger> iterator()
	{
		// The count is read once when the iterator is built. With 3 elements, next returns indices
		// 0, 1 and 2 and then throws NoSuchElementException, and later changes to the list are not
		// reflected in _size.
		return new Iterator<DetectedFinger>() {

			public boolean hasNext()
			{
				return _index < _size;
			}

			public DetectedFinger next()
			{
				if (!hasNext()) throw new NoSuchElementException();
				// Post-increment fetches the current index and advances, and each call yields a
				// freshly owned element.
				return get(_index++);
			}

			private int _index = 0;
			private final int _size = getCount();
		};
	}

	// ----------------------------------------------------------------
	// 	Private members
	// ----------------------------------------------------------------
	private transient boolean _disposable;
	/**
	 * Transient, so a deserialized list has handle 0 and is not disposable.
	 */
	private transient long _handle;

	// ----------------------------------------------------------------
	// 	Native methods
	// ----------------------------------------------------------------
	static native int nCopyTo(long handle, long that);
	static native int nDispose(long[] handle);
	static native int nInitialize(long[] handle);

	static native int nClear(long handle);
	static native int nAdd(long handle, long finger);
	static native int nGet(long handle, int index, long finger);
	static native int nSet(long handle, int index, long finger);
	static native int nGetCount(long handle, int[] count);
	static native int nRemoveAt(long handle, int index);
	static native int nResize(long handle, int size);

	static
	{
		FingerNative.loadLibraries();
	}
}
