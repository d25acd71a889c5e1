package eu.id3.bioseal;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * A class that represents a log item.
 */
public class LogItem implements AutoCloseable, Serializable {

    private static final long serialVersionUID = 1L;
    
    static {
        // Loads the native libraries before any static native method of this class can run.
        BiosealNative.loadLibraries();    
    }
    
    private transient long handle;
    private transient boolean disposable;
    
    /**
     * Creates a new instance of the object with the specified handle.
     * @param handle The handle to the native object.
     * @throws BiosealException Unable to initialize the native object.
     */
    public LogItem(long handle) throws BiosealException {
        // Borrowed handle. The wrapper never disposes it.
        this.handle = handle;
        this.disposable = false;
    }

    /**
     * Creates a new instance of the object.
     * @throws BiosealException Unable to initialize the native object.
     */
    public LogItem() throws BiosealException {
        this.disposable = true;
        long[] data = new long[1] ;
        
        // The new handle arrives in data[0]. A nonzero code is thrown before it is stored.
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
        
            // Only owned instances get here. The value nDispose leaves in the array replaces the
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
        // Releases an owned native object that was never closed explicitly.
        this.close();
    }
    
    /**
     * Gets the handle of the underlying object.
     */
    public long getHandle() {
        return this.handle;
    }

    /**
     * Gets the timestamp of the log item.
     */
    public long getTimestamp() throws BiosealException {
        long[] timestamp = new long[1];
        final int code = nGetTimestamp(this.handle, timestamp);
        if (code != BiosealError.SUCCESS.getValue()) { throw new BiosealException(code) ; }
        return timestamp[0] ;
    }

    /**
     * Gets the message of the log item.
     */
    public String getMessage() throws BiosealException {
        int[] length = new int[] { -1 } ;
        byte[] utf8bytes = null ;
        // The first call passes no buffer so the native side can report the message size through
        // length.
        int code = nGetMessage(this.handle, null, length);

        if (code == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            utf8bytes = new byte[length[0]] ;
            code = nGetMessage(this.handle, utf8bytes, length) ;
        }

        if (code != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(code) ;
        }

        // Decodes only the first length[0] bytes, as UTF-8.
        return new String(utf8bytes, 0, length[0], StandardCharsets.UTF_8) ;
    }

    /**
     * Gets the item type of the log item.
     */
    public LogItemType getItemType() throws BiosealException {
        int[] itemType = new int[1];

        final int code = nGetItemType(this.handle, itemType);
        if (code != BiosealError.SUCCESS.getValue()) { throw new BiosealException(code) ; }
        // An item type this enum does not list makes fromValue throw IllegalArgumentException.
        return LogItemType.fromValue(itemType[0]);
    }

    /**
     * Gets the error code of the log item.
     */
    public BiosealError getErrorCode() throws BiosealException {

        int[] error = new int[1];
        final int code = nGetErrorCode(this.handle, error);
        if (code != BiosealError.SUCCESS.getValue()) { throw new BiosealException(code) ; }
        return BiosealError.fromValue(error[0]);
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
     * Gets the timestamp of the log item.
     */
    static native int nGetTimestamp(long handle, long[] result) ;

    /**
     * Gets the message of the log item.
     */
    static native int nGetMessage(long handle, byte[] result, int[] arrayLength) ;

    /**
     * Gets the item type of the log item.
     */
    static native int nGetItemType(long handle, int[] result) ;

    /**
     * Gets the error code of the log item.
     */
    static native int nGetErrorCode(long handle, int[] result) ;
}
