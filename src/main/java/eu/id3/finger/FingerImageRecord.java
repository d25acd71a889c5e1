/*
 * Keeps an ordered collection of FingerImages inside a native record object. It adds indexed
 * access, reading from a byte buffer or file in a chosen record format, and writing back out with
 * a compression algorithm and quality. Ownership follows the shared rule: only the no-arg
 * constructor creates and later disposes a native record, while the long constructor borrows one.
 * Each get creates a fresh FingerImage wrapper for native code to fill, and the iterator goes
 * through the record by calling get with increasing indices.
 */
package eu.id3.finger;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class FingerImageRecord implements AutoCloseable, Serializable, Iterable<FingerImage> {
	
	private static final long serialVersionUID = 1L;

	static {
		FingerNative.loadLibraries();
	}

	/**
	 * Transient; after deserialization this is 0 and disposable is false.
	 */
	private transient long handle;
	private transient boolean disposable;
	
	public FingerImageRecord() throws FingerException {
		disposable = true;
		long[] handle = new long[1] ;
		int errorCode = FingerImageRecord.nInitialize(handle);
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
		this.handle = handle[0];
	}
	
	/**
	 * Borrowed handle; close() and finalize() will not dispose it.
	 */
	public FingerImageRecord(long handle) throws FingerException {
		this.handle = handle;
		disposable = false;
	}
	
	@Override
	public void close() {
		if (disposable) {
			long[] handle = { this.handle };
			FingerImageRecord.nDispose(handle);
			this.handle = handle[0];
		}
	}
	
	@Override
	protected void finalize() {
		close();
	}
	
	public long getHandle() {
		return handle;
	}
	
	@Override
	public FingerImageRecord clone() throws FingerException {
		FingerImageRecord target = new FingerImageRecord();
		if (FingerImageRecord.nCopyTo(handle, target.getHandle()) != FingerError.SUCCESS.getValue()) {
			target.close();
			return null;

		}
		return target;
	}
	
	public void clear() throws FingerException {
		int errorCode = FingerImageRecord.nClear(handle);
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
	}
	
	public void add(FingerImage image) throws FingerException {
		int errorCode = FingerImageRecord.nAdd(handle, image.getHandle());
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
	}
	
	public FingerImage get(int index) throws FingerException {
		// A new empty image is created so native code can write the element at index into its
		// handle.
		FingerImage result = new FingerImage();
		int errorCode = FingerImageRecord.nGet(handle, index, result.getHandle());
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
		return result;
	}
	
	public void set(int index, FingerImage image) throws FingerException {
		int errorCode = FingerImageRecord.nSet(handle, index, image.getHandle());
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
	}
	
	public int getCount() throws FingerException {
		int[] count = new int[1];
		int errorCode = FingerImageRecord.nGetCount(handle, count);
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
		return count[0];
	}
	
	public void removeAt(int index) throws FingerException {
		int errorCode = FingerImageRecord.nRemoveAt(handle, index);
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
	}
	
	public void resize(int size) throws FingerException {
		int errorCode = FingerImageRecord.nResize(handle, size);
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
	}
	
	public static FingerImageRecord fromBuffer(FingerImageRecordFormat format, byte[] buffer) throws FingerException {
		// Static factory: it creates an empty owned record and lets native code parse the buffer
		// into it using the format's int code.
		FingerImageRecord result = new FingerImageRecord();
		int errorCode = FingerImageRecord.nFromBuffer(result.getHandle(), format.getValue(), buffer);
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
		return result;
	}
	
	public static FingerImageRecord fromFile(FingerImageRecordFormat format, String path) throws FingerException {
		// Same as fromBuffer, except native code reads the record from the file at path.
		FingerImageRecord result = new FingerImageRecord();
		int errorCode = FingerImageRecord.nFromFile(result.getHandle(), format.getValue(), path);
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
		return result;
	}
	
	public byte[] toBuffer(FingerImageRecordFormat format, FingerImageCompressionAlgorithm algorithm, float quality) throws FingerException {
		// Two-pass sizing. The first call passes a null buffer and size -1 so native code can
		// report the needed length. If it answers INSUFFICIENT_BUFFER with, say, size[0] = 1200, a
		// 1200-byte array is allocated and the second call fills it. If the first call returns
		// SUCCESS, result stays null and null is returned.
		int[] size = { -1 };
		byte[] result = null;
		int errorCode = FingerImageRecord.nToBuffer(handle, format.getValue(), algorithm.getValue(), quality, null, size);
		if (errorCode == FingerError.INSUFFICIENT_BUFFER.getValue()) {
			result = new byte[size[0]];
			errorCode = FingerImageRecord.nToBuffer(handle, format.getValue(), algorithm.getValue(), quality, result, size);
		}
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
		return result;
	}
	
	public void toFile(FingerImageRecordFormat format, FingerImageCompressionAlgorithm algorithm, float quality, String path) throws FingerException {
		// Writes the record straight to path in native code, with no Java-side buffer.
		int errorCode = FingerImageRecord.nToFile(handle, format.getValue(), algorithm.getValue(), quality, path);
		if (errorCode != FingerError.SUCCESS.getValue()) {
			throw new FingerException(errorCode);
		}
	}
	
	static native int nInitialize(long[] handle);
	
	static native int nDispose(long[] handle);
	
	static native int nCopyTo(long handle, long target);
	
	static native int nClear(long handle);
	
	static native int nAdd(long handle, long image);
	
	static native int nGet(long handle, int index, long image);
	
	static native int nSet(long handle, int index, long image);
	
	static native int nGetCount(long handle, int[] count);
	
	static native int nRemoveAt(long handle, int index);
	
	static native int nResize(long handle, int size);
	
	static native int nFromBuffer(long handle, int format, byte[] buffer);
	
	static native int nFromFile(long handle, int format, String path);
	
	static native int nToBuffer(long handle, int format, int algorithm, float quality, byte[] buffer, int[] size);
	
	static native int nToFile(long handle, int format, int algorithm, float quality, String path);

	@Override
	public Iterator<FingerImage> iterator() {
		// Each iterator keeps its own position, starting at 0.
		return new Iterator<FingerImage>() {
			
			private int index = 0;
			// The count is read once when the iterator is created. Later adds or removals do not
			// change where iteration stops, and a failing getCount throws from iterator().
			private final int size = getCount();

			@Override
			public boolean hasNext() {
				return index < size;
			}

			@Override
			public FingerImage next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				// Post-increment: the element at the current index is read, then the index moves
				// on, so a record of 3 yields get(0), get(1) and get(2).
				return get(index++);
			}
		};
	}
	
}
