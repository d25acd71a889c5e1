/*
 * Wraps a native list of face candidates behind an opaque handle, forwarding every operation to a
 * static native function and turning any result other than SUCCESS into a FaceException. Element
 * reads copy into fresh FaceCandidate objects, and iteration walks indices through get.
 */
package eu.id3.face;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 *
 * Collection of face candidates.
 *
 */
public class FaceCandidateList implements AutoCloseable, Serializable, Iterable<FaceCandidate> {

    static {
        FaceNative.loadLibraries();
    }

    private static final long serialVersionUID = 1L;
    /**
     * Both fields are transient, so a deserialized instance has handle 0 and disposable false.
     */
    private transient long handle;
    private transient boolean disposable;

    /**
     * The native side writes the new handle into the array; on failure the exception leaves handle
     * unassigned.
     */
    public FaceCandidateList() throws FaceException {
        disposable = true;
        long[] handles = {0};
        int errorcode = nInitialize(handles);
        if (errorcode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorcode);
        }
        handle = handles[0];
    }

    /**
     * Wraps an existing native handle; it is not disposed on {@link #close()}.
     */
    public FaceCandidateList(long handle) throws FaceException {
        this.handle = handle;
        disposable = false;
    }

    @Override
    public void close() {
        // Only lists created by the no-argument constructor are disposed, and the value nDispose
        // writes back replaces the field.
        if (disposable) {
            long[] handles = {handle};
            nDispose(handles);
            handle = handles[0];
        }
    }

    @Override
    protected void finalize() {
        close();
    }

    public long getHandle() {
        return handle;
    }

    @Override
    public FaceCandidateList clone() throws FaceException {
        FaceCandidateList clone = new FaceCandidateList();
        // A failed copy yields null rather than an exception, so callers must check the result.
        return (nCopyTo(handle, clone.getHandle()) != FaceError.SUCCESS.getValue()) ? null : clone;
    }

    public void clear() throws FaceException {
        int rc = nClear(handle);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
    }

    public void add(FaceCandidate face) throws FaceException {
        int rc = nAdd(handle, face.getHandle());
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
    }

    /**
     * Each call allocates a new disposable candidate for the native side to fill; the caller owns
     * it and should close it.
     */
    public FaceCandidate get(int index) throws FaceException {
        FaceCandidate face = new FaceCandidate();
        int rc = nGet(handle, index, face.getHandle());
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return face;
    }

    public void set(int index, FaceCandidate face) throws FaceException {
        int rc = nSet(handle, index, face.getHandle());
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
    }

    public int getCount() throws FaceException {
        int[] count = new int[1];
        int rc = nGetCount(handle, count);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return count[0];
    }

    public void removeAt(int index) throws FaceException {
        int rc = nRemoveAt(handle, index);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
    }

    public void resize(int size) throws FaceException {
        int rc = nResize(handle, size);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
    }

    @Override
    public Iterator<FaceCandidate> iterator() {
        return new Iterator<FaceCandidate>() {

            private int index = 0;
            // The count is read once when the iterator is created, so later additions or removals
            // are not seen; with three candidates, next returns get(0), get(1), get(2) and a
            // fourth call throws NoSuchElementException.
            private final int size = getCount();

            @Override
            public boolean hasNext() {
                return index < size;
            }

            @Override
            public FaceCandidate next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Post-increment fetches the current index, then advances for the next hasNext
                // check.
                return get(index++);
            }
        };
    }

    static native int nInitialize(long handle[]);

    static native int nDispose(long handle[]);

    static native int nCopyTo(long handle, long destination);

    static native int nClear(long handle);

    static native int nAdd(long handle, long candidate);

    static native int nGet(long handle, int index, long candidate);

    static native int nSet(long handle, int index, long candidate);

    static native int nGetCount(long handle, int[] count);

    static native int nRemoveAt(long handle, int index);

    static native int nResize(long handle, int size);

}
