package eu.id3.bioseal;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * A class that represents a list of trusted lists.
 */
public class Lotl implements AutoCloseable, Serializable {

    private static final long serialVersionUID = 1L;
    
    static {
        // Loads the native libraries before any static native method of this class runs.
        BiosealNative.loadLibraries();    
    }

    private transient long handle;
    private transient boolean disposable;
    /**
     * Wraps a borrowed handle. disposable stays false, so close never releases it.
     */
    public Lotl(long handle) throws BiosealException {
        this.handle = handle;
        this.disposable = false;
    }

    /**
     * Creates a new instance of the object.
     * @throws BiosealException Unable to initialize the native object.
     */
    public Lotl() throws BiosealException {
        this.disposable = true;
        long[] data = new long[1] ;
        
        // nInitialize writes the new handle into data[0]. A nonzero code is thrown first.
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
        
            // Runs only for owned instances. The handle is replaced by what nDispose leaves in the
            // array.
            nDispose(data);
            this.handle = data[0];
        }
    }
    
    /**
     * Destructor
     */
    @Override
    protected void finalize() {
        // Releases an owned native object that was not closed before collection.
        this.close();
    }
    
    /**
     * Gets the handle of the underlying object.
     */
    public long getHandle() {
        return this.handle;
    }

    /**
     * Gets the log of the lotl.
     * @return The log object.
     */
    public Log getLog() throws BiosealException {
        // The returned Log is newly created and owned. The native call fills it in place through
        // its handle, and the caller closes it.
        Log log = new Log();
        final int code = nGetLog(this.handle, log.getHandle());
        if (code != BiosealError.SUCCESS.getValue()) {
            log.close();
            throw new BiosealException(code);

        }
        return log;
    }

    /**
     * Indicates whether the lotl is a TSL.
     */
    public boolean getIsTsl() throws BiosealException {
        boolean[] isTsl = new boolean[1];
        final int code = nGetIsTsl(this.handle, isTsl);
        if (code != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(code);
        }
        return isTsl[0];
    }

    /**
     * Gets the URL of a resource from the lotl data.
     *
     * @param lotlData The data of the lotl to search for the URL in.
     * @param territory The territory to retrieve the URL for.
     * @param serviceType The type of the service.
     * @return The URL of the resource.
     */
    public String getUrl(final byte[] lotlData, final String territory, final String serviceType) throws BiosealException {
        int[] length = new int[] { -1 } ;
        byte[] utf8bytes = null;
        // lotlData, territory and serviceType are sent on both passes. Only the second pass
        // carries a buffer.
        int code = nGetUrl(this.handle, lotlData, territory, serviceType, null, length);

        if (code == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            utf8bytes = new byte[length[0]] ;
            code = nGetUrl(this.handle, lotlData, territory, serviceType, utf8bytes, length) ;
        }

        if (code != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(code) ;
        }

        // Decodes the first length[0] bytes as UTF-8.
        return new String(utf8bytes, 0, length[0], StandardCharsets.UTF_8) ;
    }

    /**
     * Gets the URL of the manifest from the lotl data.
     * @param lotlData The data of the lotl to search for the manifest URL in.
     * @return The URL of the manifest.
     */
    public String getManifestUrl(final byte[] lotlData) throws BiosealException {
        int[] length = new int[] { -1 } ;
        byte[] utf8bytes = null ;
        // Two-pass size query: no buffer first, then a buffer of the reported size.
        int code = nGetManifestUrl(this.handle, lotlData, null, length);

        if (code == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            utf8bytes = new byte[length[0]] ;
            code = nGetManifestUrl(this.handle, lotlData, utf8bytes, length) ;
        }

        if (code != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(code) ;
        }

        return new String(utf8bytes, 0, length[0], StandardCharsets.UTF_8) ;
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
     * Gets the log.
     */
    static native int nGetLog(long lotlHandle, long result);

    /**
     * Indicates whether the lotl is a TSL.
     */
    static native int nGetIsTsl(long lotlHandle, boolean[] result);

    /**
     * Gets the URL of a resource from the lotl data.
     */
    static native int nGetUrl (long lotlHandle, byte[] lotlData, String territory, String serviceType, byte[] url, int[] arrayLength) ;

    /**
     * Gets the URL of the manifest from the lotl data.
     */
    static native int nGetManifestUrl(long lotlHandle, byte[] lotlData, byte[] url, int[] arrayLength);

}
