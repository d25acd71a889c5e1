package eu.id3.finger;

import java.io.Serializable;

/**
 * Wraps a native object by its handle. Instances made by the no-argument constructor own the
 * object and free it on close. Instances that wrap an existing handle never free it.
 */
public class FingerPad implements AutoCloseable, Serializable {
    static {
        // Loads the native libraries when the class is initialized, so the native methods below
        // can be bound before any instance exists.
        FingerNative.loadLibraries();
    }

    private static final long serialVersionUID = 1L;

    private transient long handle;

    private transient boolean disposable;

    /**
     * Creates a new <c>FingerPad</c> instance.
     * @exception FingerException if an error occurs.
     */
    public FingerPad() throws FingerException {
        disposable = true;

        long handles[] = new long[1];

        // The new handle comes back through the one-element array. Any nonzero status throws
        // before the handle field is assigned.
        int ret = nInitialize(handles);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        handle = handles[0];
    }

    /**
     * Creates a new <c>FingerPad</c> instance.
     * @param handle A handle to the SDK object.
     * @exception FingerException if an error occurs.
     */
    public FingerPad(long handle) throws FingerException {
        this.handle = handle;

        // The caller keeps ownership of this handle, so close and finalize leave it untouched.
        disposable = false;
    }

    /**
     * Disposes the underlying native instance of the SDK object.
     */
    public void close() {
        if (disposable) {
            long handles[] = { handle };

            // The value nDispose writes back replaces the field, so a later close passes that
            // value rather than the released one.
            nDispose(handles);

            handle = handles[0];
        }
    }

    /**
     * Disposes the underlying native instance of the SDK object.
     */
    @SuppressWarnings("deprecation")
    protected void finalize() {
        // Runs close on collection, so close can run a second time after an explicit call.
        close();
    }

    /**
     * Retrieves a handle to the <c>FingerPad</c> object.
     * @return The handle with type <c>long</c>.
     */
    public long getHandle() {
        return handle;
    }

    /**
     * Gets the <c>FingerModel</c> enumerated value of the model in use.
     * @return The <c>FingerModel</c> value.
     * @exception FingerException if an error occurs.
     */
    public FingerModel getModel() throws FingerException {
        int[] returnValues = new int[1];

        int ret = nGetModel(handle, returnValues);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return FingerModel.fromValue(returnValues[0]);
    }

    /**
     * Sets the model to use.
     * @param value The model to use.
     * @exception FingerException if an error occurs.
     */
    public void setModel(FingerModel value) throws FingerException {
        // A null model throws NullPointerException here, before the native call.
        int ret = nSetModel(handle, value.getValue());
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);
    }

    /**
     * Gets the number of threads that the <c>FingerPad</c> object uses.
     * @return The number of threads of the <c>FingerPad</c> object.
     * @exception FingerException if an error occurs.
     */
    public int getThreadCount() throws FingerException {
        int[] returnValues = new int[1];

        int ret = nGetThreadCount(handle, returnValues);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return returnValues[0];
    }

    /**
     * Sets the number of threads that the <c>FingerPad</c> object uses.
     * @param value The number of threads the <c>FingerPad</c> object uses.
     * @exception FingerException if an error occurs.
     */
    public void setThreadCount(int value) throws FingerException {
        int ret = nSetThreadCount(handle, value);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);
    }

    /**
     * Compute the liveness score of a given image.
     * @param image The image to compute the liveness score.
     * @return The liveness score of the image.
     * @exception FingerException if an error occurs.
     */
    public int computeLivenessScore(FingerImage image) throws FingerException {
        int[] returnValues = new int[1];

        int ret = nComputeLivenessScore(handle, image.getHandle(), returnValues);
        if (ret != FingerError.SUCCESS.getValue()) throw new FingerException(ret);

        return returnValues[0];
    }

    static native int nComputeLivenessScore(long handle, long image, int[] returnValues);
    static native int nDispose(long[] handles);
    static native int nGetModel(long handle, int[] returnValues);
    static native int nGetThreadCount(long handle, int[] returnValues);
    static native int nInitialize(long[] handles);
    static native int nSetModel(long handle, int value);
    static native int nSetThreadCount(long handle, int value);
}
