package eu.id3.face;

import java.io.Serializable;

/**
 * Wraps a native matcher handle. Only instances built by the no-argument constructor own their
 * handle and dispose of it in close.
 */
public class FaceMatcher implements AutoCloseable, Serializable {

    private static final long serialVersionUID = 1L;
    private transient boolean disposable;
    private transient long handle;

    public FaceMatcher() throws FaceException {

        disposable = true;

        // handlePtr is an out cell. The field is assigned only after a zero return, so a failed
        // construction throws without storing a handle.
        long[] handlePtr = { 0 };
        int ret = nInitialize(handlePtr);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }
        
        handle = handlePtr[0];

    }

    public FaceMatcher(long param) throws FaceException {

        // Wraps an existing handle without taking ownership, so close leaves it untouched.
        handle = param;
        disposable = false;

    }

    @Override
    public void close() {
        if (disposable) {
            
            // The handle goes through an array so nDispose can write back a value, which then
            // replaces the field.
            long[] handlePtr = { handle };
            nDispose(handlePtr);
            handle = handlePtr[0];
        }        
    }
    
    @Override
    protected void finalize() {
        // After an explicit close, finalize calls close again, so nDispose may receive the value
        // written back by the earlier call.
        close();
    }
    
    public long getHandle() {
        return handle;
    }

    public int compareTemplateLists(FaceTemplateList param, FaceTemplateList param1,
            PoolingMethod poolingMethod) throws FaceException {

        

        int[] pResult = new int[1];
        // A null template list fails with NullPointerException at getHandle, before the native
        // call.
        int ret = nCompareTemplateLists(handle, param.getHandle(), param1.getHandle(),
                poolingMethod.getValue(),
                pResult);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return pResult[0];
    }

    public int compareTemplates(FaceTemplate param, FaceTemplate param1) throws FaceException {

        

        int[] pResult = new int[1];
        int ret = nCompareTemplates(handle, param.getHandle(), param1.getHandle(), pResult);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return pResult[0];
    }

    public void searchTemplate(FaceTemplateDict param, FaceTemplate param1, int param2,
            FaceCandidateList param3) throws FaceException {

        

        int ret = nSearchTemplate(handle, param.getHandle(), param1.getHandle(), param2,
                param3.getHandle());

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

    }

    static native int nCompareTemplateLists(long param, long param1, long param2,
            int poolingMethod, int[] pResult);

    static native int nCompareTemplates(long param, long param1, long param2, int[] pResult);

    static native int nDispose(long[] matcherHandlePtr);

    static native int nInitialize(long[] matcherHandlePtr);

    static native int nSearchTemplate(long param, long param1, long param2, int param3, long param4);

    static {
        FaceNative.loadLibraries();
    }
}
