/*
 * Wraps a native list of date-time values held by a long handle. It gives indexed access and a
 * count, and each lookup returns a new owned DateTime that the native call fills. Iteration reads
 * the count once and then calls get for each index in turn.
 */
package eu.id3.bioseal;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class DateTimeArray implements AutoCloseable, Serializable, Iterable<DateTime> {

	private static final long serialVersionUID = 1L;

	static {
		BiosealNative.loadLibraries();
	}

	/**
	 * Transient handle, 0 after deserialization, with the same ownership rule as the other
	 * wrappers.
	 */
	private transient long handle;
	private transient boolean disposable;

	public DateTimeArray() throws BiosealException {
		disposable = true;
		long[] handleOut = new long[] { 0 };
		int controlOut = nInitialize(handleOut);
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		handle = handleOut[0];
	}

	public DateTimeArray(long handle) throws BiosealException {
		this.handle = handle;
		disposable = false;
	}

	@Override
	public void close() {
		if (disposable) {
			long[] handleIn = new long[] { handle };
			nDispose(handleIn);
			handle = handleIn[0];
		}
	}

	@Override
	protected void finalize() {
		this.close();
	}

	public long getHandle() {
		return handle;
	}

	public DateTime get(int indexIn) throws BiosealException {
		// Each call creates a new owned DateTime for the native side to fill, so repeated calls
		// for one index return separate objects, each of which must be closed.
		DateTime returnValue = new DateTime();
		int controlOut = nGet(this.handle, indexIn, returnValue.getHandle());
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			// On failure the fresh DateTime is closed before throwing, so its native handle is
			// released rather than left to the finalizer.
			returnValue.close();
			throw new BiosealException(controlOut);

		}
		return returnValue;
	}

	public int getCount() throws BiosealException {
		int[] returnValue = new int[1];
		int controlOut = nGetCount(this.handle, returnValue);
		if (controlOut != BiosealError.SUCCESS.getValue()) {
			throw new BiosealException(controlOut);
		}
		return returnValue[0];
	}

	@Override
	public Iterator<DateTime> iterator() {
		return new Iterator<DateTime>() {
			private int index = 0;
			// The count is read once, when the iterator is created. Any exception from getCount
			// therefore comes out of iterator() itself, and later changes to the list do not
			// change how many elements are visited.
			private final int size = getCount();

			@Override
			public boolean hasNext() {
				return index < size;
			}

			@Override
			public DateTime next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				// With a count of 3, this yields get(0), get(1) and get(2); a fourth call throws
				// NoSuchElementException.
				return get(index++);
			}
		};
	}

	static native int nInitialize(long[] handleOut);

	static native int nDispose(long[] handleIn);

	static native int nGet(long handleIn, int indexIn, long returnValue);

	static native int nGetCount(long handleIn, int[] returnValue);
}
