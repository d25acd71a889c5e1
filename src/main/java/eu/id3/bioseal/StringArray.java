package eu.id3.bioseal;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A class that represents a collection of strings.
 */
public class StringArray implements AutoCloseable, Serializable, Iterable<String> {

    private static final long serialVersionUID = 1L;
    
    static {
        // Loads the native libraries before any static native method of this class runs.
        BiosealNative.loadLibraries();    
    }
    
    private transient boolean disposable;
    private transient long handle;
    /**
     * Borrowed handle. disposable stays false, so close and finalize leave the native object
     * alone.
     */
    public StringArray(long handle) throws BiosealException {
        this.handle = handle;
        this.disposable = false;
    }
    
    /**
     * Creates a new instance of the object.
     * @throws BiosealException Unable to initialize the native object.
     */
    public StringArray() throws BiosealException {
        this.disposable = true;
        long[] data = new long[1] ;
        
        // The native call writes the new handle into data[0]. A nonzero code is thrown before it
        // is stored.
        final int code = nInitialize(data) ;
        if (code != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(code) ;
        }
        this.handle = data[0];
    }

    /**
     * Disposes the native object.
     */
    @Override
    public void close() {
        if (this.disposable) {
            long[] data = { this.handle };
        
            // Runs only for owned instances. The value nDispose leaves in the array replaces the
            // handle.
            nDispose(data);
            this.handle = data[0];
        }
    }
    
    /**
     * Destructor
     */
    @Override
    protected void finalize() {
        // Releases an owned native object that was not closed explicitly.
        this.close();
    }
    
    /**
     * Gets the handle of the underlying object.
     */
    public long getHandle() {
        return this.handle;
    }

    /**
     * Gets the string at the specified index of the collection.
     * @param index The zero-based index of the string to get.
     */
    public String get(final int index) throws BiosealException {
        int[] length = new int[] { -1 } ;
        byte[] utf8bytes = null;
        // The index is not range-checked in Java. It is sent on both passes, and any failing code
        // is thrown.
        int code = nGet(this.handle, index, null, length);

        if (code == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            utf8bytes = new byte[length[0]] ;
            code = nGet(this.handle, index, utf8bytes, length) ;
        }

        if (code != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(code) ;
        }

        // Decodes only the first length[0] bytes, as UTF-8.
        return new String(utf8bytes, 0, length[0], StandardCharsets.UTF_8) ;
    }
    
    /**
     * Gets the number of items in the string array.
     * @return The number of items in the string array.
     */
    public int getCount() throws BiosealException {
        int[] count = new int[1];
        final int code = nGetCount(this.handle, count);
        if (code != BiosealError.SUCCESS.getValue()) { throw new BiosealException(code) ; }
        return count[0];
    }
    
    /**
     * Determines whether the string array contains the specified string.
     * @param value The value to look for.
     */
    public boolean contains(final String value) throws BiosealException {
        boolean[] response = new boolean[1];
        // value is passed to the native side unchanged. The answer comes back in response[0].
        final int code = nContains(this.handle, value, response);
        if (code != BiosealError.SUCCESS.getValue()) { throw new BiosealException(code) ; }
        return response[0];
    }

    @Override
    public Iterator<String> iterator() {
        return new Iterator<String>() {
            private int index = 0 ;
            // The count is taken once, when the iterator is created, so strings added later are
            // not visited.
            private final int size = getCount() ;

            @Override
            public boolean hasNext() {
                return index < size ;
            }

            @Override
            public String next() {
                if(!hasNext()) {
                    throw new NoSuchElementException() ;
                }
                // Each element costs a separate two-pass native read through get.
                return get(index++) ;
            }
        };
    }

    /**
     * Disposes the underlying object instance.
     */
    static native int nDispose(long[] handle) ;
    
    /**
     * Initializes a new instance of the object.
     */
    static native int nInitialize(long[] handle) ;
    
    /**
     * Gets the string at a specified index.
     */
    static native int nGet(long instanceHandle, int index, byte[] result, int[] arrayLength) ;

    /**
     * Gets the number of items in the collection.
     */
    static native int nGetCount(long handle, int[] result);

    /**
     * Indicates whether the collection contains the specified string.
     */
    static native int nContains(long handle, String value, boolean[] result);
}
