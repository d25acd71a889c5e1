package eu.id3.face;

import java.io.Serializable;

/**
 * The indexer class used to store and search face templates.
 */
public class FaceIndexer implements AutoCloseable, Serializable {

    /**
     * The only state is the native handle and the ownership flag.
     */
    private static final long serialVersionUID = 1L;
    private transient boolean disposable;
    private transient long handle;

    static {
        // Native libraries are loaded once, before any native call of this class.
        FaceNative.loadLibraries();
    }

    /**
     * Creates a new empty face indexer.
     * Throws a FaceException if the native initialization fails.
     */
    public FaceIndexer() throws FaceException {
        // Allocates only the native object; create and fromFile then give it a capacity and
        // format, or contents.
        disposable = true;
        long[] handles = new long[1];

        int status = nInitialize(handles);
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
        handle = handles[0];
    }

    /**
     * Java native wrap constructor object used when handle is not disposable.
     */
    public FaceIndexer(long handle) throws FaceException {
        // Borrowed handle; close leaves it to its owner.
        this.handle = handle;
        this.disposable = false;
    }

    /**
     * Automatically closes face indexer and then release its handle.
     */
    public void close() {
        if (disposable) {
            // Get handle as table of 1 element
            long[] handles = {this.handle};
            // Status is ignored, so close never throws; the value written back becomes the stored
            // handle.
            nDispose(handles);

            // Release handle
            this.handle = handles[0];
        }
    }

    /**
     * Automatically closes face indexer on destructor and release its handle.
     */
    protected void finalize() {
        close();
    }

    /**
     * Getter method of indexer handle.
     */
    public long getHandle() {
        return handle;
    }

    /**
     * Gets the format of templates used in the index.
     */
    public FaceTemplateFormat getFormat() throws FaceException {
        int[] format = new int[1];

        int status = nGetFormat(handle, format);
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
        return FaceTemplateFormat.fromValue(format[0]);
    }

    /**
     * Gets the maximum number of templates that can be held in the index.
     */
    public int getMaximumTemplateCount() throws FaceException {
        int[] maximumTemplateCount = new int[1];

        int status = nGetMaximumTemplateCount(handle, maximumTemplateCount);
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
        return maximumTemplateCount[0];
    }

    /**
     * Gets the number of templates in the index.
     */
    public int getTemplateCount() throws FaceException {
        int[] templateCount = new int[1];

        int status = nGetTemplateCount(handle, templateCount);
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
        return templateCount[0];
    }

    /**
     * Adds a template into the template index.
     */
    public void addTemplate(FaceTemplate template, String templateID) throws FaceException {
        // A null template throws NullPointerException here; templateID is passed to native code as
        // given.
        int status = nAddTemplate(handle, template.getHandle(), templateID);
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
    }

    /**
     * Creates a new empty index which can store a given number of templates of the given format.
     */
    public static FaceIndexer create(int maximumTemplateCount, FaceTemplateFormat templateFormat) throws FaceException {
        // Two steps: the constructor allocates a native object, then nCreate sizes it for
        // maximumTemplateCount templates of templateFormat. On a failed status the indexer is not
        // returned.
        FaceIndexer indexer = new FaceIndexer();
        int status = nCreate(indexer.getHandle(), maximumTemplateCount, templateFormat.getValue());
        if (status != FaceError.SUCCESS.getValue()) {
            indexer.close();
            throw new FaceException(status);
        }
        return indexer;
    }

    /**
     * Removes a template from the template index.
     */
    public void deleteTemplate(String templateID) throws FaceException {
        // The ID is passed as given; a non-success status becomes FaceException.
        int status = nDeleteTemplate(handle, templateID);
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
    }

    /**
     * Loads an index from a file.
     */
    public static FaceIndexer fromFile(String indexPath) throws FaceException {
        // Same two-step pattern as create; nFromFile fills the new object from indexPath.
        FaceIndexer indexer = new FaceIndexer();
        int status = nFromFile(indexer.getHandle(), indexPath);
        if (status != FaceError.SUCCESS.getValue()) {
            indexer.close();
            throw new FaceException(status);
        }
        return indexer;
    }

    /**
     * Gets a template in the index by its template ID.
     */
    public FaceTemplate getTemplate(String templateID) throws FaceException {
        // Output template allocated before the lookup; returned only on success.
        FaceTemplate faceTemplate = new FaceTemplate();
        int status = nGetTemplate(handle, templateID, faceTemplate.getHandle());
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
        return faceTemplate;
    }

    /**
     * Resizes the maximum index capacity.
     */
    public void resize(int maximumTemplateCount) throws FaceException {
        // The new capacity is passed unchecked.
        int status = nResize(handle, maximumTemplateCount);
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
    }

    /**
     * Searches a template in the indexer and returns the given number of candidates.
     */
    public FaceCandidateList searchTemplate(FaceTemplate probe, int candidateCount) throws FaceException {
        // candidateCount is passed as given; the output list is allocated in Java and filled by
        // native code.
        FaceCandidateList outCandidates = new FaceCandidateList();
        int status = nSearchTemplate(handle, probe.getHandle(), candidateCount, outCandidates.getHandle());
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
        return outCandidates;
    }

    /**
     * Exports the index into a file.
     */
    public void toFile(String indexPath) throws FaceException {
        int status = nToFile(handle, indexPath);
        if (status != FaceError.SUCCESS.getValue()) {
            throw new FaceException(status);
        }
    }

    // JNI native methods
    static native int nInitialize(long handles[]);

    static native int nDispose(long handles[]);
    static native int nGetFormat(long handle, int[] format);
    static native int nGetMaximumTemplateCount(long handle, int[] maximumTemplateCount);
    static native int nGetTemplateCount(long handle, int[] templateCount);

    static native int nAddTemplate(long handle, long templateHandle, String templateID);
    static native int nCreate(long handle, int maximumTemplateCount, int templateFormat);
    static native int nDeleteTemplate(long handle, String templateID);
    static native int nFromFile(long handle, String indexPath);
    static native int nGetTemplate(long handle, String templateID, long outTemplate);
    static native int nResize(long handle, int maximumTemplateCount);
    static native int nSearchTemplate(long handle, long probeHandle, int candidateCount, long outCandidates);
    static native int nToFile(long handle, String indexPath);
}
