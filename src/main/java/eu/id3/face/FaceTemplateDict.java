package eu.id3.face;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Native dictionary of templates keyed by string. Iteration follows the order of the key list
 * returned by getKeys.
 */
public class FaceTemplateDict implements AutoCloseable, Serializable, Iterable<FaceTemplate> {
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
    public FaceTemplateDict() throws FaceException {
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
    public FaceTemplateDict(long handle) throws FaceException {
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
    public FaceTemplateDict clone() throws FaceException {
        // Allocates a fresh native dictionary, then copies into it. A copy failure returns null
        // instead of throwing.
        FaceTemplateDict item = new FaceTemplateDict();
        int errorCode = nCopyTo(handle, item.getHandle());
        if (errorCode != FaceError.SUCCESS.getValue()) {
            item.close();
            return null;

        } else {
            return item;
        }
    }

    /**
     * Gets the keys of this dictionary.
     *
     * @return Keys of this dictionary.
     * @throws FaceException An error occurred while getting the keys.
     */
    public StringList getKeys() throws FaceException {
        // An empty StringList is allocated here and filled by the native side.
        StringList result = new StringList();
        int errorCode = nGetKeys(handle, result.getHandle());
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
        return result;
    }

    /**
     * Clears the dictionary.
     *
     * @throws FaceException An error occurred during the operation.
     */
    public void clear() throws FaceException {
        int errorCode = nClear(handle);
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
    }

    /**
     * Adds a new template to the dictionary.
     *
     * @param key   Key of the template to add.
     * @param value Template value to add.
     * @throws FaceException An error occurred during the operation.
     */
    public void add(String key, FaceTemplate value) throws FaceException {
        int errorCode = nAdd(handle, key, value.getHandle());
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
    }

    /**
     * Gets a template from the dictionary.
     *
     * @param key Key of the template to return.
     * @return Template.
     * @throws FaceException An error occurred during the operation.
     */
    public FaceTemplate get(String key) throws FaceException {
        // Each call returns a new FaceTemplate made by the no-argument constructor, so the caller
        // owns it and should close it.
        FaceTemplate result = new FaceTemplate();
        int errorCode = nGet(handle, key, result.getHandle());
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
        return result;
    }

    /**
     * Sets a new template in the dictionary.
     *
     * @param key   Key of the template to replace.
     * @param value New value to replace.
     * @throws FaceException An error occurred during the operation.
     */
    public void set(String key, FaceTemplate value) throws FaceException {
        int errorCode = nSet(handle, key, value.getHandle());
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
    }

    /**
     * Gets the size of the dictionary.
     *
     * @return Count of items in the dictionary.
     * @throws FaceException An error occurred during the operation.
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
     * Checks if the given key exists in the dictionary.
     *
     * @param key Key to check.
     * @return True if the key is existing within the dictionary.
     * @throws FaceException An error occurred during the operation.
     */
    public boolean containsKey(String key) throws FaceException {
        boolean[] result = new boolean[1];
        int errorCode = nContainsKey(handle, key, result);
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
        return result[0];
    }

    /**
     * Removes an item from the dictionary.
     *
     * @param key Key to the item to remove.
     * @throws FaceException An error occurred during the operation.
     */
    public void remove(String key) throws FaceException {
        int errorCode = nRemove(handle, key);
        if (errorCode != FaceError.SUCCESS.getValue()) {
            throw new FaceException(errorCode);
        }
    }

    /**
     * Returns a face template iterator over this dictionary.
     *
     * @return face template iterator.
     */
    @Override
    public Iterator<FaceTemplate> iterator() {
        return new Iterator<FaceTemplate>() {
            private int currentIndex = 0;
            // The keys are captured once, when the iterator is created. Adding or removing entries
            // afterwards is not reflected. No throws clause appears here, so any FaceException
            // surfaces unchecked.
            private final StringList keyList = getKeys();
            // The count is read separately from the keys, and hasNext relies on it. If the
            // dictionary changes between these two reads, count and key list can disagree.
            private final int dictSize = getCount();

            @Override
            public boolean hasNext() {
                return currentIndex < dictSize;
            }

            @Override
            public FaceTemplate next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Each element is a fresh lookup by key, yielding a new owned FaceTemplate on
                // every call.
                return get(keyList.get(currentIndex++));

            }
        };
    }

    static native int nInitialize(long[] result);

    static native int nDispose(long[] handle);

    static native int nCopyTo(long hNative, long hDestination);

    static native int nGetKeys(long hNative, long hKeys);

    static native int nClear(long hNative);

    static native int nAdd(long hNative, String key, long hItem);

    /**
     * hNative is this dictionary; hItem is the template whose native object is written or read.
     */
    static native int nGet(long hNative, String key, long hItem);

    static native int nSet(long hNative, String key, long hItem);

    static native int nGetCount(long hNative, int[] result);

    static native int nContainsKey(long hNative, String key, boolean[] result);

    static native int nRemove(long hNative, String key);
}
