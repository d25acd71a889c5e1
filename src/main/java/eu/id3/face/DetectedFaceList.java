package eu.id3.face;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * <h3>Class Overview</h3>
 * <p>
 * The <b>DetectedFaceList</b> class represents a collection of DetectedFace items. It supports basic operations like accessing, adding or changing list
 * elements.
 * 
 * <h3>See Also</h3>
 * <p>
 * 
 * <ul>
 * <li><b>FaceSDK</b> initialization.
 * </ul>
 */
public class DetectedFaceList implements AutoCloseable, Serializable, Iterable<DetectedFace> {

    /**
     * The class UID.
     */
    private static final long serialVersionUID = 1L;

    static {
        // The native libraries must be loaded before any native method below runs. This block runs
        // once, when the class is initialized.
        FaceNative.loadLibraries();
    }

    /**
     * Indicates whether the current instance is disposable.
     */
    private transient boolean disposable;

    /**
     * The face list handle.
     */
    private transient long handle;

    /**
     * Constructs a DetectedFaceList.
     * 
     * @throws FaceException If an error occurred while creating the face list.
     */
    public DetectedFaceList() throws FaceException {
        // This instance owns the list handle it creates and releases it in close.
        disposable = true;
        long[] handles = new long[] { 0 };
        int ret = nInitialize(handles);
        // A non-zero status means no list was created, and no instance is returned.
        if (ret != FaceError.SUCCESS.getValue())
            throw new FaceException(ret);
        handle = handles[0];
    }

    /**
     * Constructs a DetectedFaceList from a list handle.
     * 
     * @param handle The list handle.
     * 
     * @throws FaceException If an error occurred while creating the face list.
     */
    public DetectedFaceList(final long handle) throws FaceException {
        // Wraps a list handle owned elsewhere. close never releases it, so the owner must keep it
        // alive while this wrapper is used.
        this.handle = handle;
        disposable = false;
    }

    /**
     * Releases the resources used by the current DetectedFaceList.
     */
    @Override
    public void close() {
        if (disposable) {
            // The native dispose may rewrite the handle through the array, and the written value
            // replaces the stored one.
            long[] handles = new long[] { handle };
            nDispose(handles);
            handle = handles[0];
        }
    }

    /**
     * Allows this instance to perform some cleaning operations before it is finalized and reclaimed by the garbage collector.
     */
    @Override
    protected void finalize() {
        // Releases an owned handle if close was never called. Callers should close explicitly
        // instead of relying on finalization timing.
        close();
    }

    /**
     * Returns the list handle.
     * 
     * @return The list handle.
     */
    public long getHandle() {
        return handle;
    }

    /**
     * Returns an identical copy of this DetectedFaceList element.
     * 
     * @return A copy of the current DetectedFaceList element, or <b>null</b> in case of error.
     */
    @Override
    public DetectedFaceList clone() throws FaceException {
        // Allocates a fresh owned list, and the native side copies this list into it.
        final DetectedFaceList object = new DetectedFaceList();
        int ret = nCopyTo(handle, object.getHandle());

        // A failed copy is reported as null rather than as an exception, so callers must check the
        // result.
        if (ret != FaceError.SUCCESS.getValue()) {
            object.close();
            return null;

        }

        return object;
    }

    /**
     * Erases all list items. After successfully calling <b>clear</b> the number of items in the list shall be 0.
     * 
     * @throws FaceException If an error occurred while clearing the list.
     */
    public void clear() throws FaceException {
        int ret = nClear(handle);
        if (ret != FaceError.SUCCESS.getValue())
            throw new FaceException(ret);
    }

    /**
     * Adds a new DetectedFace element to the end of the list. The element is added by copy, the source instance is not changed.
     * 
     * @param face The new item to be added.
     * 
     * @throws FaceException If an error occurred while adding the face to the list.
     */
    public void add(final DetectedFace face) throws FaceException {
        // The face is added by copy; later changes to the caller's face do not reach the list.
        int ret = nAdd(handle, face.getHandle());
        if (ret != FaceError.SUCCESS.getValue())
            throw new FaceException(ret);
    }

    /**
     * Returns a specified DetectedFace element in the list.
     * 
     * @param index The index of the list element to read.
     * 
     * @return A copy of the item that is stored within the list.
     * 
     * @throws FaceException If an error occurred while retrieving the face.
     */
    public DetectedFace get(final int index) throws FaceException {
        // Returns a new owned copy of the element, so changing it does not change the list. The
        // caller should close it.
        final DetectedFace object = new DetectedFace();
        int ret = nGet(handle, index, object.getHandle());

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return object;
    }

    /**
     * Sets a DetectedFace element in the list.
     * 
     * @param index The index of the list element to read.
     * @param value The element to store. The new element is kept by copy, the source instance is not changed.
     * 
     * @throws FaceException If an error occurred while setting the element in the list.
     */
    public void set(final int index, final DetectedFace value) throws FaceException {
        // The value is stored by copy at the given index.
        int ret = nSet(handle, index, value.getHandle());

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }
    }

    /**
     * Returns the number of elements currently stored in the list.
     * 
     * @throws FaceException If an error occurred while retrieving the list count.
     */
    public int getCount() throws FaceException {
        final int[] count = new int[1];
        int ret = nGetCount(handle, count);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return count[0];
    }

    /**
     * Removes a DetectedFace element from the list. The values of all subsequent items will shift to preserve the order of the list.
     * 
     * @param index The index of the list element to remove.
     * 
     * @throws FaceException If an error occurred while removing the specified index.
     */
    public void removeAt(final int index) throws FaceException {
        // Later items shift down by one. For example, removing index 1 from five items leaves
        // four, and the old index 2 becomes index 1.
        int ret = nRemoveAt(handle, index);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }
    }

    /**
     * Resets the number of items in the list. Pads the list with default elements, or truncates the list if necessary.
     * 
     * @param size The desired number of elements.
     * 
     * @throws FaceException If an error occurred while resizing the list.
     */
    public void resize(final int size) throws FaceException {
        // Growing pads the list with default elements, and shrinking drops items from the end.
        int ret = nResize(handle, size);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }
    }

    /**
     * Searches for a DetectedFace having the specified ID and returns it if found.
     * 
     * @param id The desired ID
     * 
     * @return A copy of the found DetectedFace having the specified ID.
     * 
     * @throws FaceException If an error occurred while searching for the specified ID, or if no face having this ID is found.
     */
    public DetectedFace findDetectedFace(final int id) throws FaceException {
        final DetectedFace face = new DetectedFace();
        // A missing ID is reported as a non-success status, so it throws rather than returning an
        // empty face.
        int ret = nFindDetectedFace(handle, id, face.getHandle());

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return face;
    }

    /**
     * Returns the IDs of all faces in the list.
     * 
     * @throws FaceException If an error occurred while retrieving the IDs of all faces.
     */
    public int[] getIdList() throws FaceException {
        final int[] size = new int[] { -1 };
        // First pass: a null array asks the native side for the needed length, returned in size[0]
        // with an INSUFFICIENT_BUFFER status.
        int ret = nGetIdList(handle, null, size);
        int[] ids = null;

        if (ret == FaceError.INSUFFICIENT_BUFFER.getValue()) {

            // Second pass fills an array of exactly that length. If the first pass already
            // returned SUCCESS, null is returned.
            ids = new int[size[0]];
            ret = nGetIdList(handle, ids, size);
        }

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return ids;
    }

    /**
     * Returns the DetectedFace element having the largest face bound Height*Width product.
     * <h3>Remarks</h3>
     * <p>
     * If there are several elements having the largest Height*Width product, the DetectedFace element having the smallest Reserved value is retrieved.
     * 
     * @return A copy of the DetectedFace element having the largest face bound Height*Width product.
     * 
     * @throws FaceException If an error occurred while retrieving the largest face.
     */
    public DetectedFace getLargestFace() throws FaceException {
        final DetectedFace largestFace = new DetectedFace();
        // On equal areas, the element with the smallest Reserved value is returned, per the method
        // documentation.
        int ret = nGetLargestFace(handle, largestFace.getHandle());

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return largestFace;
    }

    /**
     * Rescales all the elements in the list while maintaining their center invariant.
     * 
     * @param ratio The rescaling ratio.
     * 
     * @throws FaceException If an error occurred while rescaling all faces.
     */
    public void rescaleAll(final float ratio) throws FaceException {
        // Each face keeps its own centre while its size scales by the ratio.
        int ret = nRescaleAll(handle, ratio);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }
    }

    /**
     * Returns an iterator over the elements.
     * 
     * @return An iterator over the detected faces.
     */
    @Override
    public Iterator<DetectedFace> iterator() {
        return new Iterator<DetectedFace>() {
            private int index = 0;
            // The count is read once when the iterator is created. Items added or removed
            // afterwards do not change the number of steps.
            private final int size = getCount();

            /**
             * Returns <b>true</b> if the iteration has more elements.
             * 
             * @return <b>true</b> if the iterator has more elements.
             */
            @Override
            public boolean hasNext() {
                return index < size;
            }

            /**
             * Returns the next element in the iteration.
             * 
             * @return The next element in the iteration.
             */
            @Override
            public DetectedFace next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }

                // Each step fetches a fresh copy through get, which the caller should close. The
                // index advances only after the read is issued.
                return get(index++);
            }
        };
    }

    /**
     * Each native call returns a status code, which the wrappers above check against SUCCESS.
     */
    native static int nAdd(long handle, long face);

    native static int nClear(long handle);

    native static int nCopyTo(long handle, long destination);

    native static int nDispose(long[] handle);

    native static int nFindDetectedFace(long handle, int id, long face);

    native static int nGet(long handle, int index, long face);

    native static int nGetCount(long handle, int[] count);

    native static int nGetIdList(long handle, int[] ids, int[] size);

    native static int nGetLargestFace(long handle, long largestFace);

    native static int nInitialize(long[] handle);

    native static int nRemoveAt(long handle, int index);

    native static int nRescaleAll(long handle, float ratio);

    native static int nResize(long handle, int size);

    native static int nSet(long handle, int index, long face);

}
