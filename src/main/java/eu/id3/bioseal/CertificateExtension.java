/*
 * Reads one certificate extension held by the native library: its OID as a UTF-8 string, its raw
 * value bytes and its critical flag. An instance is either created empty and owned here, or
 * allocated and filled by CertificateExtensionList.get. The string and byte getters use the same
 * two-step read, probing for the size before allocating. The boolean getter uses a one-element
 * out-array, and each getter throws BiosealException on a non-SUCCESS status.
 */
package eu.id3.bioseal;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public class CertificateExtension implements AutoCloseable, Serializable {
    static {
        BiosealNative.loadLibraries();
    }

    private static final long serialVersionUID = 1L;

    /**
     * These fields are transient: after deserialization the handle is 0 and the object is not
     * owned, so close does nothing.
     */
    private transient long handle;
    private transient boolean disposable;

    public CertificateExtension() throws BiosealException {
        this.disposable = true;
        long[] hPtr = new long[1];

        int err = nInitialize(hPtr);
        if(err != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(err);
        }

        this.handle = hPtr[0];
    }

    public CertificateExtension(long handle) throws BiosealException {
        this.handle = handle;
        this.disposable = false;
    }

    @Override
    public void close() {
        // Only owned objects are freed, so closing a wrapper built from an outside handle leaves
        // the native object alive.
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

    /**
     * Two-step read. A probe with no buffer and len -1 returns INSUFFICIENT_BUFFER with the size
     * in len[0]. The second call then fills a buffer of exactly that size, decoded as
     * UTF-8.
     */
    public String getOid() throws BiosealException {
        int[] len = new int[1];
        len[0] = -1;
        int err = nGetOid(this.handle, null, len);
        byte[] buf = null;
        if(err == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buf = new byte[len[0]];
            err = nGetOid(this.handle, buf, len);
        }
        if(err != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(err);
        }
        return new String(buf, 0, len[0], StandardCharsets.UTF_8);
    }

    public byte[] getValue() throws BiosealException {
        int[] len = new int[1];
        len[0] = -1;
        // This is the same probe as in getOid: len -1 and a null buffer ask the native side only
        // for the size.
        int err = nGetValue(this.handle, null, len);
        byte[] buf = null;
        if(err == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buf = new byte[len[0]];
            err = nGetValue(this.handle, buf, len);
        }
        if(err != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(err);
        }
        // Returns the bytes exactly as the native side wrote them, with no decoding.
        return buf;
    }

    public boolean getCritical() throws BiosealException {
        boolean[] result = new boolean[1];
        int err = nGetCritical(this.handle, result);
        if(err != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(err);
        }
        return result[0];
    }

    static native int nInitialize(long[] ptr);
    static native int nDispose(long[] ptr);
    static native int nGetOid(long h, byte[] outputBuf, int[] outputBufLen);
    static native int nGetValue(long h, byte[] outputBuf, int[] outputBufLen);
    static native int nGetCritical(long h, boolean[] result);
}
