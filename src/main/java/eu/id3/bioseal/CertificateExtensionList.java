/*
 * Exposes a native list of certificate extensions with a count, indexed access and iteration. get
 * allocates a new owned CertificateExtension and has nGet fill it from the entry at the given
 * index. Each returned element, including those from the iterator, is therefore a separate native
 * object that the caller must close. The list handle itself is freed only when this instance
 * created it.
 */
package eu.id3.bioseal;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class CertificateExtensionList implements AutoCloseable, Serializable, Iterable<CertificateExtension> {
    static {
        BiosealNative.loadLibraries();
    }

    private static final long serialVersionUID = 1L;

    private transient long handle;
    private transient boolean disposable;

    public CertificateExtensionList() throws BiosealException {
        this.disposable = true;
        long[] hPtr = new long[1];

        int err = nInitialize(hPtr);
        if(err != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(err);
        }

        this.handle = hPtr[0];
    }

    public CertificateExtensionList(long handle) throws BiosealException {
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

    /**
     * If nGet fails, the freshly allocated extension is closed before the exception, so its native
     * object is not left behind.
     */
    public CertificateExtension get(int index) throws BiosealException {
        CertificateExtension extension = new CertificateExtension();
        int err = nGet(this.handle, index, extension.getHandle());
        if(err != BiosealError.SUCCESS.getValue()) {
            extension.close();
            throw new BiosealException(err);

        }
        return extension;
    }

    public int getCount() throws BiosealException {
        int[] result = new int[1];
        int err = nGetCount(this.handle, result);
        if(err != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(err);
        }
        return result[0];
    }

    @Override
    public Iterator<CertificateExtension> iterator() {
        return new Iterator<CertificateExtension>() {
            private int index = 0;
            // The size is fixed when the iterator is made, so a list of 2 yields indexes 0 and 1,
            // and a third call to next throws NoSuchElementException. A failure in getCount
            // surfaces from iterator() itself.
            private final int size = CertificateExtensionList.this.getCount();

            @Override
            public boolean hasNext() {
                return index < size;
            }

            @Override
            public CertificateExtension next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return CertificateExtensionList.this.get(index++);
            }
        };
    }

    static native int nInitialize(long[] ptr);
    static native int nDispose(long[] ptr);
    static native int nGet(long h, int index, long hResult);
    static native int nGetCount(long h, int[] result);
}
