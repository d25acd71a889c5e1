/*
 * Reads one verification rule held by the native library through a handle: its biometric data
 * type, a count and a threshold. An instance comes either from the no-argument constructor, which
 * allocates and owns an empty native rule, or from BiometricVerificationRules.get, which allocates
 * one and asks the native side to fill it. Each getter passes a one-element array as an
 * out-parameter and throws BiosealException on any non-SUCCESS status.
 */
package eu.id3.bioseal;

import java.io.Serializable;

public class BiometricVerificationRule implements AutoCloseable, Serializable {
    static {
        BiosealNative.loadLibraries();
    }

    private static final long serialVersionUID = 1L;

    private transient long handle;
    private transient boolean disposable;

    public BiometricVerificationRule() throws BiosealException {
        this.disposable = true;
        long[] hPtr = new long[1];

        int err = nInitialize(hPtr);
        if(err != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(err);
        }

        this.handle = hPtr[0];
    }

    /**
     * Wraps a handle owned elsewhere; close will not free it, so the owner must outlive this
     * object.
     */
    public BiometricVerificationRule(long handle) throws BiosealException {
        this.handle = handle;
        this.disposable = false;
    }

    @Override
    public void close() {
        if(this.disposable) {
            long[] hPtr = { this.handle };

            // The handle travels in an array so the native side can write back a new value, which
            // then replaces the stored one.
            nDispose(hPtr);
            this.handle = hPtr[0];
        }
    }

    @Override
    protected void finalize() {
        this.close();
    }

    public long getHandle() {
        return this.handle;
    }

    public BiometricDataType getDataType() throws BiosealException {
        int[] result = new int[1];
        int err = nGetDataType(this.handle, result);
        if(err != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(err);
        }
        return BiometricDataType.fromValue(result[0]);
    }

    public int getCount() throws BiosealException {
        int[] result = new int[1];
        int err = nGetCount(this.handle, result);
        if(err != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(err);
        }
        return result[0];
    }

    public int getThreshold() throws BiosealException {
        int[] result = new int[1];
        int err = nGetThreshold(this.handle, result);
        if(err != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(err);
        }
        return result[0];
    }

    static native int nInitialize(long[] ptr);
    static native int nDispose(long[] ptr);
    static native int nGetDataType(long h, int[] result);
    static native int nGetCount(long h, int[] result);
    static native int nGetThreshold(long h, int[] result);
}
