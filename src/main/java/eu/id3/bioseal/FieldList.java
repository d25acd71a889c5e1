package eu.id3.bioseal;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Wraps a native list of fields. It owns the handle only when created by the no-argument
 * constructor. Iterating yields the fields by index.
 */
public class FieldList implements AutoCloseable, Serializable, Iterable<Field> {

    private static final long serialVersionUID = 1L;

    static {
        // Runs before any native method of this class can be called, so the native library is
        // loaded first.
        BiosealNative.loadLibraries();
    }

    private transient boolean disposable;
    /**
     * Handle of a unmanaged bioseal object
     */
    private transient long handle;

    /**
     * Create a FieldList and call memory allocation
     * 
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public FieldList() throws BiosealException {
        this.disposable = true;

        long[] localHandle = new long[] { 0 };
        int returnCode = nInitialize(localHandle);
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        this.handle = localHandle[0];
    }

    /**
     * Create a FieldList with a handle
     * 
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public FieldList(long refHandle) throws BiosealException {
        // The handle is stored without a native call and is never disposed by this instance.
        this.handle = refHandle;
        this.disposable = false;
    }

    @Override
    public void close() {
        // Non-disposable lists are left untouched. For owned lists, the handle is replaced by the
        // value the native side writes back.
        if (this.disposable) {
            long[] localHandle = new long[] { this.handle };
            nDispose(localHandle);
            this.handle = localHandle[0];
        }
    }

    /**
     * @brief Overriding the garbage collector
     */
    @Override
    protected void finalize() {
        // Releases native memory for owned lists that were never closed explicitly.
        this.close();
    }

    /**
     *
     * @brief Get a pointer to an unmanaged code memory with all internal Bioseal information
     * @return The unmanaged memory handle
     */
    public long getHandle() {
        return this.handle;
    }

    /**
     * Gets a field
     * 
     * @param index
     *            Field index
     * @return The field
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public Field get(int index) throws BiosealException {
        // The returned Field is newly allocated and disposable. An index the native side rejects
        // throws.
        Field field = new Field();
        int returnCode = nGet(this.handle, index, field.getHandle());
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return field;
    }

    /**
     * Gets field count
     * 
     * @return The field count
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public int getCount() throws BiosealException {
        int[] count = new int[] { 0 };
        int returnCode = nGetCount(this.handle, count);
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
        return count[0];
    }

    /**
     * Removes all fields
     * 
     * @throws BiosealException
     *             If any error occurs during a call to an underlying Bioseal API
     */
    public void clear() throws BiosealException {
        int returnCode = nClear(this.handle);
        if (returnCode != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(returnCode);
        }
    }

    @Override
    public Iterator<Field> iterator() {
        return new Iterator<>() {
            private int index = 0;
            // The count is read once, when the iterator is created, so later clear() calls do not
            // shorten an iteration already under way.
            private final int size = getCount();

            @Override
            public boolean hasNext() {
                return index < size;
            }

            @Override
            public Field next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Each element is a new disposable Field, which the caller should close.
                return get(index++);
            }
        };
    }

    // internal native calls

    static native int nInitialize(long[] ref_handle);

    static native int nDispose(long[] ref_handle);

    static native int nGet(long handle, int index, long ref_handle);

    static native int nGetCount(long handle, int[] refCount);

    static native int nClear(long handle);
}
