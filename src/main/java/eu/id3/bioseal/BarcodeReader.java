/*
 * Wraps a native barcode-decoding object behind a long handle. The no-argument constructor creates
 * and owns that object, while the handle constructor only wraps one created elsewhere. Callers
 * pass raw bytes to decode, which reports whether decoding succeeded, and then read the result
 * with getOutputData. Every native call returns an int status, and any status other than SUCCESS
 * becomes a BiosealException. close, or finalize as a fallback, frees the native object only when
 * this instance owns it.
 */
package eu.id3.bioseal;

import java.io.Serializable;

public class BarcodeReader implements AutoCloseable, Serializable {
    static {
        BiosealNative.loadLibraries();
    }

    private static final long serialVersionUID = 1L;

    /**
     * These fields are transient, so a deserialized instance has handle 0 and disposable false,
     * and it never disposes anything.
     */
    private transient long handle;
    private transient boolean disposable;

    public BarcodeReader() throws BiosealException {
        this.disposable = true;
        long[] hPtr = new long[1];

        int err = nInitialize(hPtr);
        if(err != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(err);
        }

        this.handle = hPtr[0];
    }

    public BarcodeReader(long handle) throws BiosealException {
        this.handle = handle;
        this.disposable = false;
    }

    @Override
    public void close() {
        if(this.disposable) {
            long[] hPtr = { this.handle };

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

    public byte[] getOutputData() throws BiosealException {
        int[] len = new int[1];
        len[0] = -1;
        int err = nGetOutputData(this.handle, null, len);
        byte[] buf = null;
        // Retry with a buffer sized from len[0], as reported by the null-buffer probe above.
        if(err == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buf = new byte[len[0]];
            err = nGetOutputData(this.handle, buf, len);
        }
        if(err != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(err);
        }
        return buf;
    }

    public boolean decode(byte[] input) throws BiosealException {
        boolean[] ok = new boolean[1];
        int err = nDecode(this.handle, input, ok);
        if(err != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(err);
        }
        return ok[0];
    }

    static native int nInitialize(long[] ptr);
    static native int nDispose(long[] ptr);
    static native int nGetOutputData(long h, byte[] outputBuf, int[] outputBufLen);
    static native int nDecode(long h, byte[] data, boolean[] ok);
}
