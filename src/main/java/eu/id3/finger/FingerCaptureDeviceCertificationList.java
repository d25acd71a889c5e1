/*
 * Wraps a native list of certification codes behind a long handle. Unlike the object lists,
 * elements cross the boundary as plain int codes, not handles. add and set send getValue(), and
 * get turns the stored int back with FingerCaptureDeviceCertification.fromValue. Every native
 * status other than FingerError.SUCCESS becomes a FingerException. Ownership follows the
 * owned-versus-borrowed rule, where only instances built by the no-argument constructor dispose
 * the native list in close.
 */
package eu.id3.finger;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class FingerCaptureDeviceCertificationList implements AutoCloseable, java.io.Serializable, Iterable<FingerCaptureDeviceCertification>
{
	// ----------------------------------------------------------------
	// 	Private constants
	// ----------------------------------------------------------------
	private static final long serialVersionUID = 1L;

	// ----------------------------------------------------------------
	// 	Public methods
	// ----------------------------------------------------------------
	public FingerCaptureDeviceCertificationList() throws FingerException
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
	public FingerCaptureDeviceCertificationList(long handle) throws FingerException
	{
		_handle = handle;
		_disposable = false;
	}

	@Override
	public void close()
	{
		if (_disposable)
		{
			// The handle goes in an array so nDispose can write back, and _handle keeps that
			// value.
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
	public FingerCaptureDeviceCertificationList clone() throws FingerException
	{
		// A failed nCopyTo gives null rather than an exception.
		FingerCaptureDeviceCertificationList that = new FingerCaptureDeviceCertificationList();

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
	public void add(FingerCaptureDeviceCertification certification) throws FingerException
	{
		// The enum travels as its int code, so a null certification throws NullPointerException
		// before the native call.
		int result = nAdd(_handle, certification.getValue());
		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}
	}
	public FingerCaptureDeviceCertification get(int index) throws FingerException
	{
		int[] certification = new int[1];
		// nGet writes the stored code into this one-element array.
		int result = nGet(_handle, index, certification);
		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}
		// A stored code with no matching constant, such as 5, throws IllegalArgumentException from
		// fromValue rather than a FingerException.
		return FingerCaptureDeviceCertification.fromValue(certification[0]);
	}
	public void set(int index, FingerCaptureDeviceCertification certification) throws FingerException
	{
		// Sends the int code, replacing the entry at index.
		int result = nSet(_handle, index, certification.getValue());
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

	public Iterator<FingerCaptureDeviceCertification> iterator()
	{
		// The count is read once at construction. With 4 entries, next returns indices 0 through 3
		// and then throws NoSuchElementException, and each result goes through get and so through
		// fromValue.
		return new Iterator<FingerCaptureDeviceCertification>() {

			public boolean hasNext()
			{
				return _index < _size;
			}

			public FingerCaptureDeviceCertification next()
			{
				if (!hasNext()) throw new NoSuchElementException();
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
	 * Transient, so deserialization leaves handle 0 and close does nothing.
	 */
	private transient long _handle;

	// ----------------------------------------------------------------
	// 	Native methods
	// ----------------------------------------------------------------
	static native int nCopyTo(long handle, long that);
	static native int nDispose(long[] handle);
	static native int nInitialize(long[] handle);

	static native int nClear(long handle);
	static native int nAdd(long handle, int certification);
	static native int nGet(long handle, int index, int[] certification);
	static native int nSet(long handle, int index, int certification);
	static native int nGetCount(long handle, int[] count);
	static native int nRemoveAt(long handle, int index);
	static native int nResize(long handle, int size);

	static
	{
		FingerNative.loadLibraries();
	}
}
