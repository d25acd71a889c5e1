package eu.id3.bioseal;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A class that represents a log.
 */
public class Log implements AutoCloseable, Serializable, Iterable<LogItem> {

    private static final long serialVersionUID = 1L;
    
    static {
        // Class initialization runs before any static native method here is called, so the
        // libraries are loaded before first use.
        BiosealNative.loadLibraries();    
    }
    
    private transient long handle;
    /**
     * True only when this wrapper created the native object itself; only then do close and
     * finalize release it.
     */
    private transient boolean disposable;
    
    /**
     * Creates a new instance of the object with the specified handle.
     * @param handle The handle to the native object.
     * @throws BiosealException Unable to initialize the native object.
     */
    public Log(long handle) throws BiosealException {
        // The handle is borrowed. disposable stays false, so close and finalize never release this
        // native object.
        this.handle = handle;
        this.disposable = false;
    }

    /**
     * Creates a new instance of the object.
     * @throws BiosealException Unable to initialize the native object.
     */
    public Log() throws BiosealException {
        this.disposable = true;
        long[] data = new long[1] ;
        
        // The native call writes the new handle into data[0]. Any nonzero code is thrown before
        // the handle is stored.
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
            // nDispose gets the handle in an array and may rewrite it. Whatever it leaves there
            // replaces the field.
            long[] data = { this.handle };
        
            nDispose(data);
            this.handle = data[0];
        }
    }
    
    /**
     * Destructor
     */
    @Override
    protected void finalize() {
        // Releases an owned native object that is still open when the wrapper is collected.
        // Borrowed handles are left alone.
        this.close();
    }
    
    /**
     * Gets the handle of the underlying object.
     */
    public long getHandle() {
        return this.handle;
    }

    /**
     * Gets the log entry at the specified zero based index.
     * @param index The zero-based index of the log entry to get.
     * @return The log entry.
     * @throws BiosealException Unable to get the log entry.
     */
    public LogItem get(final int index) throws BiosealException {
        // A fresh, owned LogItem is created and the native side fills it through its handle, so
        // the caller must close the returned item.
        LogItem item = new LogItem();
        final int code = nGet(this.handle, index, item.getHandle()) ;
        if (code != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(code) ;
        }
        return item;
    }
    
    /**
     * Gets the number of items in the log.
     */
    public int getCount() throws BiosealException {
        int[] count = new int[1];
        final int code = nGetCount(this.handle, count) ;
        if (code != BiosealError.SUCCESS.getValue()) { throw new BiosealException(code) ; }
        return count[0];
    }
    
    /**
     * Exports the log in JSON format.
     * @param serviceUrl The URL passed to the native export.
     * @param includeErrors Indicates whether errors should be included.
     * @return The log in JSON format.
     * @throws BiosealException Unable to export the log.
     */
    public String exportToJson(final String serviceUrl, final boolean includeErrors) throws BiosealException {
        int[] length = new int[] { -1 } ;
        byte[] utf8bytes = null;
        // The first pass sends no buffer, so the native side reports the byte count it needs
        // through length.
        int code = nExportToJson(this.handle, serviceUrl, includeErrors, null, length);

        if (code == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            // Allocates exactly the reported size and repeats the call to receive the text.
            utf8bytes = new byte[length[0]] ;
            code = nExportToJson(this.handle, serviceUrl, includeErrors, utf8bytes, length) ;
        }

        if (code != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(code) ;
        }

        // Only the first length[0] bytes written by the second call are decoded, as
        // UTF-8.
        return new String(utf8bytes, 0, length[0], StandardCharsets.UTF_8) ;
    }

    /**
     * Gets the log in HTML format.
     * @param includeErrors Indicates whether errors should be included.
     * @return The log in HTML format.
     * @throws BiosealException Unable to export the log.
     */
    public String exportToHtml(final boolean includeErrors) throws BiosealException {
        int[] length = new int[] { -1 } ;
        byte[] utf8bytes = null;
        // Same two-pass size query as exportToJson: ask for the size, allocate, then fetch.
        int code = nExportToHtml(this.handle, includeErrors, null, length);

        if (code == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            utf8bytes = new byte[length[0]] ;
            code = nExportToHtml(this.handle, includeErrors, utf8bytes, length) ;
        }

        if (code != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(code) ;
        }

        return new String(utf8bytes, 0, length[0], StandardCharsets.UTF_8) ;
    }

    @Override
    public Iterator<LogItem> iterator() {
        return new Iterator<LogItem>() {
            private int index = 0 ;
            // The count is read once, when the iterator is created, so items added later are not
            // visited. Exceptions from getCount and get must be unchecked, since neither
            // iterator() nor next() declares them.
            private final int size = getCount() ;

            @Override
            public boolean hasNext() {
                return index < size ;
            }

            @Override
            public LogItem next() {
                if(!hasNext()) {
                    throw new NoSuchElementException() ;
                }
                // Each element is a new owned LogItem that the caller should close.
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
     * Gets the log entry at a specified index.
     */
    static native int nGet(long logHandle, int index, long resultHandle) ;

    /**
     * Gets the number of items in the log.
     */
    static native int nGetCount(long logHandle, int[] result);

    /**
     * Formats the log in JSON format.
     */
    static native int nExportToJson(long logHandle, String serviceUrl, boolean includeErrors, byte[] result, int[] length);

    static native int nExportToHtml(long logHandle, boolean includeErrors, byte[] result, int[] length);

}
