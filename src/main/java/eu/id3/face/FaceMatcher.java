/*
 * Forwards template comparisons and searches to a native matcher identified by a handle, passing
 * along the handles of the template, list, dictionary and candidate objects. The no-argument
 * constructor creates a handle that this object later disposes. The long constructor wraps an
 * existing handle that close never disposes. Native failures surface as FaceException carrying the
 * status code.
 */
package eu.id3.face;

import java.io.Serializable;

public class FaceMatcher implements AutoCloseable, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Both fields are transient, so a deserialized instance has handle 0 and disposable false, and
     * close does nothing on it.
     */
    private transient boolean disposable;
    private transient long handle;

    public FaceMatcher() throws FaceException {

        disposable = true;

        long[] handlePtr = { 0 };
        int ret = nInitialize(handlePtr);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }
        
        handle = handlePtr[0];

    }

    public FaceMatcher(long handle) throws FaceException {

        this.handle = handle;
        disposable = false;

    }

    @Override
    public void close() {
        if (disposable) {
            
            // The handle travels in a one-element array so that nDispose can write back a new
            // value, which is stored for any later use.
            long[] handlePtr = { handle };
            nDispose(handlePtr);
            handle = handlePtr[0];
        }        
    }
    
    @Override
    protected void finalize() {
        // Delegates to close, so a disposable matcher reaches nDispose again here, with whatever
        // handle the earlier close wrote back.
        close();
    }
    
    public long getHandle() {
        return handle;
    }

    public int compareTemplateLists(FaceTemplateList referenceList, FaceTemplateList probeList,
            PoolingMethod poolingMethod) throws FaceException {
        // The score is written by the native side and returned only after the status check passes.
        int[] score = new int[1];
        int ret = nCompareTemplateLists(handle, referenceList.getHandle(), probeList.getHandle(),
                poolingMethod.getValue(),
                score);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return score[0];
    }

    public int compareTemplates(FaceTemplate reference, FaceTemplate probe) throws FaceException {
        int[] score = new int[1];
        int ret = nCompareTemplates(handle, reference.getHandle(), probe.getHandle(), score);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return score[0];
    }

    public void searchTemplate(FaceTemplateDict referenceTemplates, FaceTemplate probe, int candidateCount,
            FaceCandidateList candidates) throws FaceException {
        // The Java side returns nothing, so any search output can come only through the objects
        // whose handles are passed in.
        int ret = nSearchTemplate(handle, referenceTemplates.getHandle(), probe.getHandle(), candidateCount,
                candidates.getHandle());

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

    }

    static native int nCompareTemplateLists(long handle, long referenceList, long probeList,
            int poolingMethod, int[] score);

    static native int nCompareTemplates(long handle, long reference, long probe, int[] score);

    static native int nDispose(long[] matcherHandlePtr);

    static native int nInitialize(long[] matcherHandlePtr);

    static native int nSearchTemplate(long handle, long referenceTemplates, long probe, int candidateCount, long candidates);

    static {
        FaceNative.loadLibraries();
    }
}
