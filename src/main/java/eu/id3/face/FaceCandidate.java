package eu.id3.face;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 *
 * @see FaceCandidateList
 */
public class FaceCandidate implements AutoCloseable, Serializable {

    static {
        FaceNative.loadLibraries();
    }

    private static final long serialVersionUID = 1L;
    private transient long handle;
    private transient boolean disposable;

    public FaceCandidate() throws FaceException {
        // Only this constructor marks the candidate for disposal in close().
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
    public FaceCandidate(long handle) throws FaceException {
        this.handle = handle;
        disposable = false;
    }

    @Override
    public void close() {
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
    public FaceCandidate clone() throws FaceException {
        FaceCandidate clone = new FaceCandidate();
        // If the copy returns anything but SUCCESS, the new candidate is closed and this returns
        // null rather than throwing, so callers must check the result.
        if (nCopyTo(handle, clone.getHandle()) != FaceError.SUCCESS.getValue()) {
            clone.close();
            return null;
        }
        return clone;

    }

    public String getId() throws FaceException {
        int[] buffersize = {-1};
        // First call queries the required buffer size
        int rc = nGetId(handle, null, buffersize);
        byte[] buffer = null;
        // The native side writes the required length into buffersize, and the buffer is sized
        // exactly to it before the second call.
        if (rc == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            buffer = new byte[buffersize[0]];
            rc = nGetId(handle, buffer, buffersize);
        }
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        // Only the first buffersize[0] bytes are decoded, as UTF-8.
        return new String(buffer, 0, buffersize[0], StandardCharsets.UTF_8);
    }

    public int getScore() throws FaceException {
        int[] score = new int[1];
        int rc = nGetScore(handle, score);
        if (rc != FaceError.SUCCESS.getValue()) {
            throw new FaceException(rc);
        }
        return score[0];
    }

    static native int nInitialize(long handle[]);

    static native int nDispose(long handle[]);

    static native int nCopyTo(long handle, long destination);

    static native int nGetScore(long handle, int[] score);

    static native int nGetId(long handle, byte[] buffer, int[] buffersize);

}
