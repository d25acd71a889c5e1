/*
 * Wraps a native ordered list of finger templates reached through a long handle, with index-based
 * access and conversion to and from template formats held in memory or in files. Every method
 * hands the handle to a static native call and maps any code other than FingerError.SUCCESS to a
 * FingerException. Factories create an empty record first and let the native side fill it, while
 * toBuffer asks for the needed size before allocating. Only records made by the no-argument
 * constructor dispose their handle on close.
 */
package eu.id3.finger;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class FingerTemplateRecord implements AutoCloseable, Serializable, Iterable<FingerTemplate> {
	static { FingerNative.loadLibraries(); }

	private static final long serialVersionUID = 1L;
	/**
	 * Native address of the record; transient, so it is not written by Java serialization.
	 */
	private transient long handle;
	/**
	 * Set only by the no-argument constructor; it decides whether close frees the handle.
	 */
	private transient boolean disposable;

	public FingerTemplateRecord() throws FingerException {
		disposable = true;
		// The initializer returns the new handle in element 0, and the field is assigned only on
		// success.
		long[] handleContainer = { 0 };
		int code = nInitialize(handleContainer);
		if (code != FingerError.SUCCESS.getValue())
			throw new FingerException(code);
		handle = handleContainer[0];
	}

	public FingerTemplateRecord(long handle) throws FingerException {
		this.handle = handle;
		this.disposable = false;
	}

	public void close() {
		if (disposable) {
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

	@Override
	public FingerTemplateRecord clone() throws FingerException {
		// The copy target is a newly allocated record, so nCopyTo writes into a handle this object
		// owns; if the copy fails, that record is closed and null is returned instead of an
		// exception.
		FingerTemplateRecord obj = new FingerTemplateRecord();
		int code = nCopyTo(handle, obj.getHandle());
		if (code != FingerError.SUCCESS.getValue()) {
			obj.close();
			return null;
		}
		return obj;
	}

	public void clear() throws FingerException {
		int code = nClear(handle);
		if (code != FingerError.SUCCESS.getValue())
			throw new FingerException(code);
	}

	public void add(FingerTemplate value) throws FingerException {
		int code = nAdd(handle, value.getHandle());
		if (code != FingerError.SUCCESS.getValue())
			throw new FingerException(code);
	}

	public FingerTemplate get(int index) throws FingerException {
		// The native call fills this freshly created template with the element at index.
		FingerTemplate value = new FingerTemplate();
		int code = nGet(handle, index, value.getHandle());
		if (code != FingerError.SUCCESS.getValue())
			throw new FingerException(code);
		return value;
	}

	public void set(int index, FingerTemplate value) throws FingerException {
		int code = nSet(handle, index, value.getHandle());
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

	public void removeAt(int index) throws FingerException {
		int code = nRemoveAt(handle, index);
		if (code != FingerError.SUCCESS.getValue())
			throw new FingerException(code);
	}

	public void resize(int size) throws FingerException {
		int code = nResize(handle, size);
		if (code != FingerError.SUCCESS.getValue())
			throw new FingerException(code);
	}

	public static FingerTemplateRecord fromBuffer(FingerTemplateFormat format, byte[] buffer) throws FingerException {
		// If parsing fails, the empty record is closed so its native handle is released before the
		// exception propagates.
		FingerTemplateRecord obj = new FingerTemplateRecord();
		int code = nFromBuffer(obj.getHandle(), format.getValue(), buffer);
		if (code != FingerError.SUCCESS.getValue()) {
			obj.close();
			throw new FingerException(code);
		}

		return obj;
	}

	public static FingerTemplateRecord fromFile(FingerTemplateFormat format, String fileName) throws FingerException {
		FingerTemplateRecord obj = new FingerTemplateRecord();
		int code = nFromFile(obj.getHandle(), format.getValue(), fileName);
		if (code != FingerError.SUCCESS.getValue())
			throw new FingerException(code);
		return obj;
	}

	public byte[] toBuffer(FingerTemplateFormat format) throws FingerException {
		// Size negotiation: the first call passes a null buffer, and INSUFFICIENT_BUFFER means
		// bufferSize[0] now holds the needed length. For example, if 512 is reported, a 512-byte
		// array is allocated and filled by the second call. Any other first result skips
		// allocation and goes to the check below.
		int[] bufferSize = { -1 };
		int code = nToBuffer(handle, format.getValue(), null, bufferSize);
		byte[] buffer = null;
		if (code == FingerError.INSUFFICIENT_BUFFER.getValue()) {
			buffer = new byte[bufferSize[0]];
			code = nToBuffer(handle, format.getValue(), buffer, bufferSize);
		}
		if (code != FingerError.SUCCESS.getValue())
			throw new FingerException(code);
		return buffer;
	}

	public void toFile(FingerTemplateFormat format, String fileName) throws FingerException {
		int code = nToFile(handle, format.getValue(), fileName);
		if (code != FingerError.SUCCESS.getValue())
			throw new FingerException(code);
	}

	@Override
	public Iterator<FingerTemplate> iterator() {
		return new Iterator<FingerTemplate>() {
			private int cursor = 0;
			// The count is read once at creation; cursor runs from 0 to recordCount - 1, and each
			// next fetches that index through get.
			private final int recordCount = getCount();

			@Override
			public boolean hasNext() {
				return cursor < recordCount;
			}

			@Override
			public FingerTemplate next() {
				if (!hasNext())
					throw new NoSuchElementException();
				return get(cursor++);
			}
		};
	}

	static native int nInitialize(long[] handleContainer);

	static native int nDispose(long[] handleContainer);

	static native int nCopyTo(long recordHandle, long targetHandle);

	static native int nClear(long recordHandle);

	static native int nAdd(long recordHandle, long templateHandle);

	static native int nGet(long recordHandle, int index, long templateHandle);

	static native int nSet(long recordHandle, int index, long templateHandle);

	static native int nGetCount(long recordHandle, int[] resultContainer);

	static native int nRemoveAt(long recordHandle, int index);

	static native int nResize(long recordHandle, int size);

	static native int nFromBuffer(long recordHandle, int format, byte[] data);

	static native int nFromFile(long recordHandle, int format, String fileName);

	static native int nToBuffer(long recordHandle, int format, byte[] buffer, int[] resultContainer);

	static native int nToFile(long recordHandle, int format, String fileName);
}
