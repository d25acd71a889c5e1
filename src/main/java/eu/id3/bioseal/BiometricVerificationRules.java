/*
 * Exposes a native list of verification rules, with a flag from getVerifyAll, an element count and
 * indexed access. get copies one entry into a freshly allocated BiometricVerificationRule. The
 * iterator walks indexes from zero through get, so every element handed out is a new native object
 * that the caller must close. The list handle follows the same ownership rule as its elements:
 * only the no-argument constructor makes this instance free it.
 */
package eu.id3.bioseal;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class BiometricVerificationRules implements AutoCloseable, Serializable, Iterable<BiometricVerificationRule> {
    static {
        BiosealNative.loadLibraries();
    }

    private static final long serialVersionUID = 1L;

    private transient long handle;
    private transient boolean disposable;

    public BiometricVerificationRules() throws BiosealException {
        this.disposable = true;
        long[] hPtr = new long[1];

        int err = nInitialize(hPtr);
        if(err != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(err);
        }

        this.handle = hPtr[0];
    }

    public BiometricVerificationRules(long handle) throws BiosealException {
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

    public boolean getVerifyAll() throws BiosealException {
        boolean[] result = new boolean[1];
        int err = nGetVerifyAll(this.handle, result);
        if(err != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(err);
        }
        return result[0];
    }

    /**
     * The target rule is allocated first because nGet fills an existing native object named by its
     * handle. On failure that object is closed before throwing, so it does not leak.
     */
    public BiometricVerificationRule get(int index) throws BiosealException {
        BiometricVerificationRule rule = new BiometricVerificationRule();
        int err = nGet(this.handle, index, rule.getHandle());
        if(err != BiosealError.SUCCESS.getValue()) {
            rule.close();
            throw new BiosealException(err);

        }
        return rule;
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
    public Iterator<BiometricVerificationRule> iterator() {
        return new Iterator<BiometricVerificationRule>() {
            private int index = 0;
            // The count is read once, when the iterator is created, so getCount can throw from
            // iterator(), and entries added or removed later are not seen. With a count of 3, next
            // returns indexes 0, 1 and 2 and then throws NoSuchElementException.
            private final int size = BiometricVerificationRules.this.getCount();

            @Override
            public boolean hasNext() {
                return index < size;
            }

            @Override
            public BiometricVerificationRule next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return BiometricVerificationRules.this.get(index++);
            }
        };
    }

    static native int nInitialize(long[] ptr);
    static native int nDispose(long[] ptr);
    static native int nGetVerifyAll(long h, boolean[] result);
    static native int nGet(long h, int index, long hResult);
    static native int nGetCount(long h, int[] result);
}
