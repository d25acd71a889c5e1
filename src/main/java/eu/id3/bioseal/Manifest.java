/*
 * Wraps a native manifest object behind a long handle. A handle passed in stays owned by the
 * caller. A handle created through nInitialize belongs to this wrapper, and close and finalize
 * hand it to nDispose.
 */
package eu.id3.bioseal;

import java.io.Serializable;

/**
 * A class that represents the manifest of a seal.
 */
public class Manifest implements AutoCloseable, Serializable {

    private static final long serialVersionUID = 1L;

    static {
        BiosealNative.loadLibraries();
    }

    /**
     * Transient, so a deserialized Manifest has handle 0 and disposable false, and its close does
     * nothing.
     */
    private transient long handle;
    /**
     * True only when this wrapper created the native object itself; only then do close and
     * finalize release it.
     */
    private transient boolean disposable;

    /**
     * Creates a new instance of the object with the specified handle.
     * @param handle The handle to the native object.
     */
    public Manifest(long handle) throws BiosealException {
        this.handle = handle;
        this.disposable = false;
    }

    /**
     * Creates a new instance of the object.
     * @throws BiosealException Unable to initialize the native object.
     */
    public Manifest() throws BiosealException {
        this.disposable = true;
        long[] data = new long[1];
        // nInitialize writes the new handle into data[0]; any code other than SUCCESS aborts
        // construction with that code.
        final int code = nInitialize(data);
        if (code != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(code);
        }
        this.handle = data[0];
    }

    /**
     * Disposes the native object.
     */
    @Override
    public void close() {
        if (this.disposable) {
            // Passed in an array so that nDispose can write a new handle value back into the
            // field.
            long[] data = { this.handle };
            nDispose(data);
            this.handle = data[0];
        }
    }

    @Override
    protected void finalize() {
        this.close();
    }

    /**
     * Gets the handle of the underlying object.
     */
    public long getHandle() {
        return this.handle;
    }

    static native int nDispose(long[] handle);

    static native int nInitialize(long[] handle);
}
