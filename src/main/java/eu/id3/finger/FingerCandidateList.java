/*
 * Wraps a native list of finger candidates held through a long handle. Each operation forwards to
 * a static native method, and any status other than FingerError.SUCCESS is thrown as a
 * FingerException. Candidates are exchanged as handles: add and set hand over an existing
 * candidate's handle, while get allocates an owned FingerCandidate for native code to fill. The
 * iterator snapshots the count once and then reads element by element through get.
 */
package eu.id3.finger;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class FingerCandidateList implements AutoCloseable, java.io.Serializable, Iterable<FingerCandidate>
{
	// ----------------------------------------------------------------
	// 	Private constants
	// ----------------------------------------------------------------
	private static final long serialVersionUID = 1L;

	// ----------------------------------------------------------------
	// 	Public methods
	// ----------------------------------------------------------------
	public FingerCandidateList() throws FingerException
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
	public FingerCandidateList(long handle) throws FingerException
	{
		_handle = handle;
		_disposable = false;
	}

	@Override
	public void close()
	{
		if (_disposable)
		{
			// The handle is passed inside an array so nDispose can write back, and _handle keeps
			// that value.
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

	public void clear() throws FingerException
	{
		int result = nClear(_handle);

		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}
	}
	public void add(FingerCandidate candidate) throws FingerException
	{
		// Only the candidate's handle is passed, and nAdd decides how the list stores it.
		int result = nAdd(_handle, candidate.getHandle());

		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}
	}
	public FingerCandidate get(int index) throws FingerException
	{
		// A new owned candidate is created on every call for nGet to fill, so each result is the
		// caller's to close.
		FingerCandidate candidate = new FingerCandidate();
		int result = nGet(_handle, index, candidate.getHandle());

		if (result != FingerError.SUCCESS.getValue())
		{
			throw new FingerException(result);
		}

		return candidate;
	}
	public void set(int index, FingerCandidate candidate) throws FingerException
	{
		int result = nSet(_handle, index, candidate.getHandle());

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

	public Iterator<FingerCandidate> iterator()
	{
		// _size is fixed at construction from getCount. For 2 candidates, next yields indices 0
		// and 1 and then throws NoSuchElementException, whatever is added or removed afterward.
		return new Iterator<FingerCandidate>() {

			public boolean hasNext()
			{
				return _index < _size;
			}

			public FingerCandidate next()
			{
				if (!hasNext()) throw new NoSuchElementException();
				// Reads at the current index, then advances it.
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
	 * Transient, so a deserialized list holds handle 0 and is not disposable.
	 */
	private transient long _handle;

	// ----------------------------------------------------------------
	// 	Native methods
	// ----------------------------------------------------------------
	static native int nDispose(long[] handle);
	static native int nInitialize(long[] handle);

	static native int nClear(long handle);
	static native int nAdd(long handle, long candidate);
	static native int nGet(long handle, int index, long candidate);
	static native int nSet(long handle, int index, long candidate);
	static native int nGetCount(long handle, int[] count);
	static native int nRemoveAt(long handle, int index);
	static native int nResize(long handle, int size);

	static
	{
		FingerNative.loadLibraries();
	}
}
