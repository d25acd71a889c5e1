package eu.id3.finger;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * List of strings is an array of String wrapping an instance of StringList stored in the
 * native layer
 */
public class StringList implements AutoCloseable, Serializable, Iterable<String> {

    private static final long serialVersionUID = 1L;

    /**
     * Handle to the StringList instance existing in the native layer
     */
    private transient long handle;
    
    /**
     * If the current StringList has been created by an internal call to nInitialize from the
     * initializer, then it's disposable
     */
    private transient boolean disposable;

    /**
     * Constructs a new empty string list
     */
    public StringList() throws FingerException {
        // Marks this instance as owner of the native list it is about to create; close() frees
        // only owned lists.
        disposable = true;
        long[] refHandle = new long[]{0};
        // The new handle arrives in refHandle[0]; a non-zero result throws before any handle is
        // stored.
        int res = nInitialize(refHandle);
        if (res != FingerError.SUCCESS.getValue()) {
            throw new FingerException(res);
        }
        handle = refHandle[0];
    }

    /**
     * Constructs a new StringList wrapper using the specified handle
     */
    public StringList(long handle) throws FingerException {
        this.handle = handle;
        // A wrapped handle is borrowed, so close() and finalize() leave the native list alive.
        disposable = false;
    }

    /**
     * Closes the underlying native resources
     */
    @Override
    public void close() {
        if (disposable) {
            // Passed through a one-element array so the native dispose can rewrite the handle; the
            // value it leaves there becomes the stored handle.
            long[] refHandle = new long[]{handle};
            nDispose(refHandle);
            handle = refHandle[0];
        }
    }

    /**
     * Called by the GC to free native resources
     */
    @Override
    protected void finalize() {
        // Frees the native list when the garbage collector reclaims an owning instance.
        close();
    }

    /**
     * Returns the handle in the native layer
     */
    public long getHandle() {
        return handle;
    }
    
    /**
     * Clears the string list
     */
    public void clear() throws FingerException {
        int errorCode = nClear(handle);
        if (errorCode != FingerError.SUCCESS.getValue()) {
            throw new FingerException(errorCode);
        }
    }

    /**
     * Copies the specified string into the list
     */
    public void add(String value) throws FingerException {
        int errorCode = nAdd(handle, value);
        if (errorCode != FingerError.SUCCESS.getValue()) {
            throw new FingerException(errorCode);
        }
    }

    /**
     * Gets a copy of the string at the specified index
     */
    public String get(int index) throws FingerException {
        // A null buffer with a length of -1 is the size query: the native layer reports the needed
        // byte count in refLength[0] and answers INSUFFICIENT_BUFFER.
        int[] refLength = new int[]{-1};
        byte[] dst = null;

        // First call queries the required length, second call fills the buffer
        int errorCode = nGet(handle, index, dst, refLength);
        if (errorCode == FingerError.INSUFFICIENT_BUFFER.getValue()) {
            // Sized to the first reported length; the second call fills it and sets refLength[0]
            // to the number of bytes to decode.
            dst = new byte[refLength[0]];
            errorCode = nGet(handle, index, dst, refLength);
        }

        // Any other code from either call, including a failed size query, is thrown.
        if (errorCode != FingerError.SUCCESS.getValue()) {
            throw new FingerException(errorCode);
        }

        // Only refLength[0] bytes are decoded, as UTF-8.
        return new String(dst, 0, refLength[0], StandardCharsets.UTF_8);
    }

    /**
     * Modifies the string at the specified index
     */
    public void set(int index, String value) throws FingerException {
        int errorCode = nSet(handle, index, value);
        if (errorCode != FingerError.SUCCESS.getValue()) {
            throw new FingerException(errorCode);
        }
    }

    /**
     * Gets the number of strings in the list
     */
    public int getCount() throws FingerException {
        int[] refCount = new int[1];
        int errorCode = nGetCount(handle, refCount);
        if (errorCode != FingerError.SUCCESS.getValue()) {
            throw new FingerException(errorCode);
        }
        return refCount[0];
    }

    /**
     * Remove the string at the specified index
     */
    public void removeAt(int index) throws FingerException {
        int errorCode = nRemoveAt(handle, index);
        if (errorCode != FingerError.SUCCESS.getValue()) {
            throw new FingerException(errorCode);
        }
    }

    /**
     * Resize the list to the specified number of elements
     */
    public void resize(int size) throws FingerException {
        int errorCode = nResize(handle, size);
        if (errorCode != FingerError.SUCCESS.getValue()) {
            throw new FingerException(errorCode);
        }
    }
    
    @Override
    public Iterator<String> iterator() {
        return new Iterator<String>() {
            private int index = 0;
            // The count is read once; strings added or removed during iteration are not seen, and
            // next() still asks for indexes up to that original count.
            private final int size = getCount();
            @Override
            public boolean hasNext() {
                return index < size;
            }

            @Override
            public String next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Each step runs the two-call get() for one string.
                return get(index++);
            }
        };
    }

    static {
        // Loads native libraries
        FingerNative.loadLibraries();
    }
    
    /**
     * Internally called to create the StringList instance in the native layer
     */
    native static int nInitialize(long[] refHandle);

    /**
     * Internally called to add a string
     */
    native static int nAdd(long handle, String value);

    /**
     * Internally called to set a string
     */
    native static int nSet(long handle, int index, String value);

    /**
     * Internally called to get a string
     */
    native static int nGet(long handle, int index, byte[] dst, int[] refLength);

    /**
     * Internally called to get the count
     */
    native static int nGetCount(long handle, int[] refCount);

    /**
     * Internally called to remove a string
     */
    native static int nRemoveAt(long handle, int index);

    /**
     * Internally called to clear the list
     */
    native static int nClear(long handle);

    /**
     * Internally called to resize the list
     */
    native static int nResize(long handle, int size);

    /**
     * Internally called to dispose the instance in the native layer
     */
    native static int nDispose(long[] refHandle);

}
