package eu.id3.face;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Native list of templates indexed from 0 to getCount() - 1. Ownership follows the disposable
 * flag, as in FaceTemplate.
 */
public class FaceTemplateList implements AutoCloseable, Serializable, Iterable<FaceTemplate> {
    private static final long serialVersionUID = 1L;

    static {
        FaceNative.loadLibraries();
    }

    /**
     * Handle this instance represents within the face engine.
     */
    private transient long handle;

    /**
     * True if the instance is disposable, false otherwise.
     */
    private transient boolean disposable;

    /**
     * Creates a new instance.
     *
     * @throws FaceException An error occurred while creating the instance.
     */
    public FaceTemplateList() throws FaceException {
        disposable = true;
        long[] result = new long[]{0};
        int errorCode = nInitialize(result);
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
        this.handle = result[0];
    }

    /**
     * Creates a new instance of the specified handle.
     *
     * @param handle handle of this instance.
     * @throws FaceException An error occurred while creating the instance.
     */
    public FaceTemplateList(long handle) throws FaceException {
        this.handle = handle;
        disposable = false;
    }

    /**
     * Frees the native resource this instance represents if this is allowed
     * (disposable objects only).
     */
    @Override
    public void close() {
        if (disposable) {
            long[] handles = new long[]{handle};
            nDispose(handles);
            handle = handles[0];
        }
    }

    /**
     * Frees the native resource held by this instance if this is allowed
     * (disposable objects only).
     */
    @Override
    protected void finalize() {
        close();
    }

    /**
     * Returns the handle of this instance in the face engine; use this only if
     * you know what you are doing
     *
     * @return handle of this instance in the face engine.
     */
    public long getHandle() {
        return handle;
    }

    /**
     * Makes a new copy of this object.
     *
     * @return newly made copy, null if the copy could not be made.
     * @throws FaceException An error occurred while cloning this instance.
     */
    @Override
    public FaceTemplateList clone() throws FaceException {
        // Allocates a fresh native list, then copies into it. A copy failure returns null instead
        // of throwing.
        FaceTemplateList item = new FaceTemplateList();
        int errorCode = nCopyTo(handle, item.getHandle());
        if (errorCode != FaceError.SUCCESS.getValue()) {
            item.close();
            return null;

        } else {
            return item;
        }
    }

    /**
     * Clears the list.
     *
     * @throws FaceException An error occurred while clearing the list.
     */
    public void clear() throws FaceException {
        int errorCode = nClear(handle);
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
    }

    /**
     * Adds a new template to the list.
     *
     * @param value Template to add.
     * @throws FaceException An error occurred while adding a template.
     */
    public void add(FaceTemplate value) throws FaceException {
        int errorCode = nAdd(handle, value.getHandle());
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
    }

    /**
     * Gets a template from the list.
     *
     * @param idx Index of template to get.
     * @return Template.
     * @throws FaceException An error occurred while getting a template.
     */
    public FaceTemplate get(int idx) throws FaceException {
        // Each call returns a new owned FaceTemplate filled by the native side. The caller should
        // close it.
        FaceTemplate result = new FaceTemplate();
        int errorCode = nGet(handle, idx, result.getHandle());
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
        return result;
    }

    /**
     * Sets a template in the list.
     *
     * @param idx   Index to insert the template.
     * @param value Template to set.
     * @throws FaceException An error occurred while setting a template.
     */
    public void set(int idx, FaceTemplate value) throws FaceException {
        // value is only read through its handle, and the caller keeps ownership of it.
        int errorCode = nSet(handle, idx, value.getHandle());
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
    }

    /**
     * Gets the count of items in the list.
     *
     * @return Count of items in the list.
     * @throws FaceException An error occurred while getting the item count of the list.
     */
    public int getCount() throws FaceException {
        int[] result = new int[1];
        int errorCode = nGetCount(handle, result);
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
        return result[0];
    }

    /**
     * Removes an item from the list.
     *
     * @param idx Index of item to remove.
     * @throws FaceException An error occurred while removing an item.
     */
    public void removeAt(int idx) throws FaceException {
        int errorCode = nRemoveAt(handle, idx);
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
    }

    /**
     * Forces an undefined size list to have a specific preallocated size, to optimize data transfers.
     *
     * @param size Number of allocated items.
     * @throws FaceException An error occurred while resizing this instance.
     */
    public void resize(int size) throws FaceException {
        // Preallocates size items on the native side; any error from the native call becomes a
        // FaceException.
        int errorCode = nResize(handle, size);
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
    }

    /**
     * Returns a face template iterator over this list.
     *
     * @return face template iterator.
     */
    @Override
    public Iterator<FaceTemplate> iterator() {
        return new Iterator<FaceTemplate>() {
            private int currentIndex = 0;
            // The count is captured once, when the iterator is created. Items added or removed
            // afterwards are not reflected in hasNext.
            private final int listSize = getCount();

            @Override
            public boolean hasNext() {
                return currentIndex < listSize;
            }

            @Override
            public FaceTemplate next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Post-increment fetches the current index, then advances. With 3 items, indexes
                // 0, 1 and 2 are fetched, and hasNext turns false once currentIndex reaches 3.
                return get(currentIndex++);

            }
        };
    }

    static native int nInitialize(long[] result);

    static native int nDispose(long[] handle);

    static native int nCopyTo(long hNative, long hDestination);

    static native int nClear(long hNative);

    static native int nAdd(long hNative, long hTemplate);

    /**
     * hNative is this list; hTemplate receives the template at idx.
     */
    static native int nGet(long hNative, int idx, long hTemplate);

    static native int nSet(long hNative, int idx, long hTemplate);

    static native int nGetCount(long hNative, int[] result);

    static native int nRemoveAt(long hNative, int idx);

    static native int nResize(long hNative, int size);
}
