package eu.id3.bioseal;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * Provides information on a manifest or a certificate required while analyzing a dataset.
 */
public class ResourceCallbackArgs implements AutoCloseable, Serializable {

    private static final long serialVersionUID = 1L;
    
    static {
        // Loads the native libraries before any static native method of this class runs.
        BiosealNative.loadLibraries();    
    }
    
    /**
     * Creates a new instance of the object with the specified handle.
     * @param handle The handle to the native object.
     * @throws BiosealException Unable to initialize the native object.
     */
    public ResourceCallbackArgs(long handle) throws BiosealException {
        // Borrowed handle. disposable is false, so this wrapper never releases the native object.
        this.handle = handle;
        this.disposable = false;
    }

    private transient long handle;
    private transient boolean disposable;

    /**
     * Creates a new instance of the object.
     * @throws BiosealException Unable to initialize the native object.
     */
    public ResourceCallbackArgs() throws BiosealException {
        this.disposable = true;
        long[] data = new long[1] ;
        
        // The new handle is written into data[0]. Any nonzero code is thrown before it is stored.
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
        
            // Only owned instances reach this. The value nDispose leaves in the array replaces the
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
        // Releases an owned native object that is still open at collection.
        this.close();
    }
    
    /**
     * Gets the handle of the underlying object.
     */
    public long getHandle() {
        return this.handle;
    }

    /**
     * Gets the URI the resource.
     */
    public String getUri() throws BiosealException {
        int[] length = new int[] { -1 } ;
        byte[] utf8bytes = null;
        // The first pass sends no buffer, so the native side reports the URI's byte count through
        // length.
        int code = nGetUri(this.handle, null, length);

        if (code == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            utf8bytes = new byte[length[0]] ;
            code = nGetUri(this.handle, utf8bytes, length) ;
        }

        if (code != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(code) ;
        }

        // Decodes only the first length[0] bytes, as UTF-8.
        return new String(utf8bytes, 0, length[0], StandardCharsets.UTF_8) ;
    }

    /**
     * The identifier of the resource as it is mapped to the internal cache.
     */
    public String getResourceName() throws BiosealException {
        int[] length = new int[] { -1 } ;
        byte[] utf8bytes = null;
        // Same two-pass size query, here for the cache identifier.
        int code = nGetResourceName(this.handle, null, length);

        if (code == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            utf8bytes = new byte[length[0]] ;
            code = nGetResourceName(this.handle, utf8bytes, length) ;
        }

        if (code != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(code) ;
        }

        return new String(utf8bytes, 0, length[0], StandardCharsets.UTF_8) ;
    }

    /**
     * Gets the type of the resource.
     */
    public ResourceType getResourceType() throws BiosealException {
        int[] resourceType = new int[1];
        final int code = nGetResourceType(this.handle, resourceType);
        if (code != BiosealError.SUCCESS.getValue()) { throw new BiosealException(code) ; }
        // A resource type this enum does not list makes fromValue throw IllegalArgumentException.
        return ResourceType.fromValue(resourceType[0]);
    }

    /**
     * Indicates whether the resource requires update from remote.
     */
    public boolean getRequiresUpdate() throws BiosealException {
        boolean[] requiresUpdate = new boolean[1];
        final int code = nGetRequiresUpdate(this.handle, requiresUpdate);
        if (code != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(code);
        }
        return requiresUpdate[0];
    }

    /**
     * The data that will be cached in the internal cache using this.ResourceName as an identifier.
     * Set the output data before the end of the callback execution.
     */
    public byte[] getOutputData() throws BiosealException {
        int[] length = new int[] { -1 } ;
        byte[] dataBytes = null;

        // Same two-pass query, but the result stays raw bytes. The whole buffer sized on the first
        // pass is returned, without trimming to the length reported by the second. A first call
        // that succeeds outright returns null.
        int code = nGetOutputData(this.handle, null, length);

        if (code == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            dataBytes = new byte[length[0]] ;
            code = nGetOutputData(this.handle, dataBytes, length) ;
        }

        if (code != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(code) ;
        }

        return dataBytes ;
    }
    
    /**
     * Sets the data that will be cached in the internal cache using this.ResourceName as an identifier.
     */
    public void setOutputData(final byte[] data) throws BiosealException {
        // The array is handed to the native side as given. Per the getter's note, it must be set
        // before the callback ends.
        final int code = nSetOutputData(this.handle, data);
        if (code != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(code);
        }
    }
    
    /**
     * Attempts to resolve the current resource's reference (Uri or Target)
     * by downloading the resource to the proper output
     */
    public void download() throws BiosealException {
        // Nothing comes back to Java. Any non-success code from the download is thrown.
        final int code = nDownload(this.handle);
        if (code != BiosealError.SUCCESS.getValue()) { throw new BiosealException(code) ; }
    }

    /**
     * Downloads a string file from the specified URI.
     */
    public String downloadStringFile(final String uri) throws BiosealException {
        int[] length = new int[] { -1 } ;
        byte[] utf8bytes = null;
        // The uri is sent on both passes of the size query. Only the second pass receives a
        // buffer.
        int code = nDownloadStringFile(this.handle, uri, null, length);

        if (code == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            utf8bytes = new byte[length[0]] ;
            code = nDownloadStringFile(this.handle, uri, utf8bytes, length) ;
        }

        if (code != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(code) ;
        }

        // Decodes the first length[0] bytes as UTF-8.
        return new String(utf8bytes, 0, length[0], StandardCharsets.UTF_8) ;
    }

    /**
     * Computes the SHA256 hash of a resource.
     */
    public String computeSha256() throws BiosealException {
        int[] length = new int[] { -1 } ;
        byte[] utf8bytes = null;
        // The hash comes back as text through the same two-pass size query.
        int code = nComputeSha256(this.handle, null, length);

        if (code == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            utf8bytes = new byte[length[0]] ;
            code = nComputeSha256(this.handle, utf8bytes, length) ;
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
     * Gets the URI the resource.
     */
    static native int nGetUri(long handle, byte[] uri, int[] arrayLength) ;

    /**
     * The identifier of the resource as it is mapped to the internal cache.
     */
    static native int nGetResourceName(long handle, byte[] name, int[] arrayLength) ;

    /**
     * Gets the type of the resource.
     */
    static native int nGetResourceType(long handle, int[] result) ;

    /**
     * Indicates whether the resource requires update from remote.
     */
    static native int nGetRequiresUpdate(long handle, boolean[] result) ;

    /**
     * The data that will be cached in the internal cache using this.ResourceName as an identifier.
     * Set the output data before the end of the callback execution.
     */
    static native int nGetOutputData(long handle, byte[] value, int[] arrayLength) ;
    
    /**
     * Sets the data that will be cached in the internal cache using this.ResourceName as an identifier.
     */
    static native int nSetOutputData(long handle, byte[] value) ;
   
    /**
     * Attempts to resolve the current resource's reference (Uri or Target)
     * by downloading the resource to the proper output
     */
    static native int nDownload(long handle) ;
    

    /**
     * Downloads a string file from the specified URI.
     */
    static native int nDownloadStringFile(long handle, String uri, byte[] result, int[] arrayLength) ;

    /**
     * Computes the SHA256 hash of a resource.
     */
    static native int nComputeSha256(long handle, byte[] result, int[] arrayLength) ;
}
