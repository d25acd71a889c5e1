/*
 * Wraps a native dictionary that maps string keys to finger templates, reached through a long
 * handle held in this object. Each operation passes the handle to a static native method and turns
 * any return code other than FingerError.SUCCESS into a FingerException. Results come back either
 * in single-element arrays or in objects created here first, whose handles the native call fills.
 * Only an instance made by the no-argument constructor frees its handle in close; a wrapper built
 * around an existing handle leaves that to whoever owns it.
 */
package eu.id3.finger;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class FingerTemplateDict implements AutoCloseable, Serializable, Iterable<FingerTemplate> {
	static { FingerNative.loadLibraries(); }

	private static final long serialVersionUID = 1L;
	/**
	 * Native address of the dictionary; being transient, it is skipped by Java serialization.
	 */
	private transient long handle;
	/**
	 * True only when this object allocated the handle itself, which makes close responsible for
	 * disposing it.
	 */
	private transient boolean disposable;

	public FingerTemplateDict() throws FingerException {
		disposable = true;
		// The native initializer writes the new handle into element 0; the field is set only after
		// the call reports success.
		long[] handleContainer = { 0 };
		int code = nInitialize(handleContainer);
		if (code != FingerError.SUCCESS.getValue())
			throw new FingerException(code);
		handle = handleContainer[0];
	}

	/**
	 * Adopts a handle owned elsewhere, so close will not dispose it.
	 */
	public FingerTemplateDict(long handle) throws FingerException {
		this.handle = handle;
		this.disposable = false;
	}

	public void close() {
		if (disposable) {
			// The handle goes in by array, and whatever nDispose leaves in element 0 is stored
			// back into the field.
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

	public StringList getKeys() throws FingerException {
		// The list starts empty and the native call fills it through the list's handle.
		StringList result = new StringList();
		int code = nGetKeys(handle, result.getHandle());
		if (code != FingerError.SUCCESS.getValue())
			throw new FingerException(code);
		return result;
	}

	public void clear() throws FingerException {
		int code = nClear(handle);
		if (code != FingerError.SUCCESS.getValue())
			throw new FingerException(code);
	}

	public void add(String key, FingerTemplate value) throws FingerException {
		int code = nAdd(handle, key, value.getHandle());
		if (code != FingerError.SUCCESS.getValue())
			throw new FingerException(code);
	}

	public FingerTemplate get(String key) throws FingerException {
		// A new template is created and its handle passed in, so the native call can fill it with
		// the value stored under key.
		FingerTemplate value = new FingerTemplate();
		int code = nGet(handle, key, value.getHandle());
		if (code != FingerError.SUCCESS.getValue())
			throw new FingerException(code);
		return value;
	}

	public void set(String key, FingerTemplate value) throws FingerException {
		int code = nSet(handle, key, value.getHandle());
		if (code != FingerError.SUCCESS.getValue())
			throw new FingerException(code);
	}

	public int getCount() throws FingerException {
		int[] resultContainer = { 0 };
		int code = nGetCount(handle, resultContainer);
		if (code != FingerError.SUCCESS.getValue())
			throw new FingerException(code);
		return resultContainer[0];
	}

	public boolean containsKey(String key) throws FingerException {
		boolean[] resultContainer = { false };
		int code = nContainsKey(handle, key, resultContainer);
		if (code != FingerError.SUCCESS.getValue())
			throw new FingerException(code);
		return resultContainer[0];
	}

	public void remove(String key) throws FingerException {
		int code = nRemove(handle, key);
		if (code != FingerError.SUCCESS.getValue())
			throw new FingerException(code);
	}

	@Override
	public Iterator<FingerTemplate> iterator() {
		return new Iterator<FingerTemplate>() {
			private int cursor = 0;
			// Keys and count are read once, when the iterator is made, and cursor walks that key
			// list by index; with 3 entries, next fetches the values for keys 0, 1 and 2, and a
			// fourth call throws NoSuchElementException.
			private final StringList stringList = getKeys();
			private final int dictCount = getCount();

			@Override
			public boolean hasNext() {
				return cursor < dictCount;
			}

			@Override
			public FingerTemplate next() {
				if (!hasNext())
					throw new NoSuchElementException();
				return get(stringList.get(cursor++));
			}
		};
	}

	static native int nInitialize(long[] handleContainer);

	static native int nDispose(long[] handleContainer);

	static native int nGetKeys(long dictHandle, long listHandle);

	static native int nClear(long dictHandle);

	static native int nAdd(long dictHandle, String key, long valueHandle);

	static native int nGet(long dictHandle, String key, long valueHandle);

	static native int nSet(long dictHandle, String key, long valueHandle);

	static native int nGetCount(long dictHandle, int[] resultContainer);

	static native int nContainsKey(long dictHandle, String key, boolean[] resultContainer);

	static native int nRemove(long dictHandle, String key);
}
