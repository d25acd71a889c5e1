package eu.id3.face;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * List of tracked faces.
 */
public class TrackedFaceList implements AutoCloseable, Serializable, Iterable<TrackedFace>
{
    /** Version number of the class. Deals with serialization versioning. */
    private static final long serialVersionUID = 1;

    /**
     * Initialize the library.
     * Force loading of the native library and initialization of JNI identifiers.
     */
    static {
        // Native libraries are loaded when the class is first initialized, before any n* method
        // below is called.
        FaceNative.loadLibraries();
    }

    /** List handle. */
    private transient long handle;

    /** Whether the handle is responsible for collecting resources. */
    private transient boolean disposable;

    /**
     * Creates a new list. Release all associated data structures when finished.
     * @throws FaceException if an error occurs.
     */
    public TrackedFaceList()
            throws FaceException
    {
        // Owned instance: close and finalize release the native list.
        this.disposable = true;

        long[] listOut = { 0 };
        int ret = nInitialize(listOut);
        if( ret != FaceError.SUCCESS.getValue() )
        {
            throw new FaceException(ret);
        }

        // Assigned only after nInitialize returns zero; on failure the constructor throws first.
        this.handle = listOut[0];
    }

    /**
     * Initialize the list by wrapping an existing handle.
     * Do not release data associated with the list, it is the responsibility of the handle owner.
     *
     * @param handle List handle.
     * @throws FaceException if an error occurs.
     */
    public TrackedFaceList(long handle)
            throws FaceException
    {
        // Wraps a list owned elsewhere. disposable stays false, so close never releases it.
        this.handle = handle;
        this.disposable = false;
    }

    /**
        * Release resources linked to the object.
        * \note You do not have to call this method if the object was returned to you, or size set to 0.
        */
    @Override
    public void close()
    {
        if(this.disposable)
        {
            // The handle passes in and out through the array, and whatever nDispose leaves there
            // is stored back into the field.
            long listIn_Out[] = {this.handle};
            nDispose(listIn_Out);
            this.handle = listIn_Out[0];
        }
    }

    /**
        * Calls dispose method for clean up resources.
        * @see java.lang.Object#finalize()
        */
    @Override
    protected void finalize()
    {
        this.close();
    }

    /**
        * Return the list handle.
        * @return the list handle.
        */
    public long getHandle()
    {
        return this.handle;
    }

    /**
     * Clone the tracked face list.
     *
     * @return the copy of the tracked face list, or null if the copy failed.
     * @throws FaceException if an error occurs.
     */
    @Override
    public TrackedFaceList clone()
            throws FaceException
    {
        // The copy target is created first as an owned list. A failed nCopyTo yields null instead
        // of an exception.
        TrackedFaceList clonedTrackList = new TrackedFaceList();
        int ret = nCopyTo(this.handle, clonedTrackList.getHandle());
        if(ret != FaceError.SUCCESS.getValue())
        {
            clonedTrackList = null;
        }
        return clonedTrackList;
    }

    /**
     * Erase the content of the list. The size of the list is 0 after a call to this method.
     *
     * @throws FaceException if an error occurs.
     */
    public void clear()
            throws FaceException
    {
        int ret = nClear(this.handle);
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }
    }

    /**
     * Add a tracked face at the end of the list.
     *
     * @param element face to add at the end of this list.
     * @throws FaceException if an error occurs.
     */
    public void add(TrackedFace element)
            throws FaceException
    {
        // element must not be null, because only its handle is passed to the native call.
        int ret = nAdd(this.handle, element.getHandle());
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }
    }

    /**
     * Retrieve the element at the specified position from the list.
     *
     * @param index position of the element to retrieve (zero-based index).
     * @return the extracted element.
     * @throws FaceException if an error occurs.
     */
    public TrackedFace get(int index)
            throws FaceException
    {
        // Each call returns a new owned TrackedFace filled by the native side; callers should
        // close it.
        TrackedFace element = new TrackedFace();
        int ret = nGet(this.handle, index, element.getHandle());
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }

        return element;
    }

    /**
     * Set the element at the specified position in the list.
     *
     * @param index   position of the element to set (zero-based index).
     * @param element Tracked face to copy at the specified position.
     * @throws FaceException if an error occurs.
     */
    public void set(int index, TrackedFace element)
            throws FaceException
    {
        int ret = nSet(this.handle, index, element.getHandle());
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }
    }

    /**
     * Retrieve the size of the list, in number of elements.
     *
     * @return number of elements currently in the list.
     * @throws FaceException if an error occurs.
     */
    public int getCount()
            throws FaceException
    {
        int[] size = new int[1];
        int ret = nGetCount(this.handle, size);
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }

        return size[0];
    }

    /**
     * Remove the element located at the specified index.
     *
     * @param index position of the element to remove from the list (zero-based index).
     * @throws FaceException if an error occurs.
     */
    public void removeAt(int index)
            throws FaceException
    {
        int ret = nRemoveAt(this.handle, index);
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }
    }

    /**
     * Resize the list.
     *
     * @param newSize new number of elements for this list. Must be in the range [0, MAX_INT].
     * @throws FaceException if an error occurs.
     */
    public void resize(int newSize)
            throws FaceException
    {
        int ret = nResize(this.handle, newSize);
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }
    }

    /**
     * Find the tracked face which has the given identifier.
     *
     * @param trackingId identifier of the tracked face to find.
     * @return the found tracked face with the given identifier.
     * @throws FaceException if an error occurs.
     */
    public TrackedFace findTrackedFace(int trackingId)
            throws FaceException
    {
        // An owned TrackedFace receives the match. Any non-success code from the native search is
        // thrown.
        TrackedFace trackedFace = new TrackedFace();
        int ret = nFindTrackedFace(this.handle, trackingId, trackedFace.getHandle());
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }

        return trackedFace;
    }

    /**
     * Return the list of id of each face.
     *
     * @return the list of the tracking id of each face in the list
     * @throws FaceException if an error occurs.
     */
    public int[] getIdList()
            throws FaceException
    {
        // First call of a two-call query: with no array, the native side reports the number of ids
        // and returns INSUFFICIENT_BUFFER.
        int[] size = { -1 };
        int ret = nGetIdList(this.handle, null, size);
        int[] idList = null;
        if(ret == FaceError.INSUFFICIENT_BUFFER.getValue())
        {
            idList = new int[size[0]];
            // The second call fills the array allocated to the reported count.
            ret = nGetIdList(this.handle, idList, size);
        }

        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }

        return idList;
    }

    /**
     * Find the largest TrackedFace.
     *
     * @return the largest tracked face in the list.
     * @throws FaceException if an error occurs.
     */
    public TrackedFace getLargestFace()
            throws FaceException
    {
        TrackedFace trackedFace = new TrackedFace();
        // The result is a new owned TrackedFace, and the choice of the largest face is made on the
        // native side.
        int ret = nGetLargestFace(this.handle, trackedFace.getHandle());
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }

        return trackedFace;
    }

    /**
     * Rescale all the tracked faces of the list.
     *
     * @param ratio The ratio used to rescale the tracked faces.
     * @throws FaceException 	if an error occurs.
     */
    public void rescaleAll(float ratio)
            throws FaceException
    {
        // Rescales every face in the list with one native call.
        int ret = nRescaleAll(this.handle, ratio);
        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }
    }

    @Override
    public Iterator<TrackedFace> iterator()
    {
        return new Iterator<TrackedFace>()
        {
            private int index = 0;
            // The count is read once, when the iterator is created. Later changes to the list are
            // not seen by hasNext.
            private final int size = getCount();
            @Override
            public boolean hasNext()
            {
                return this.index < this.size;
            }

            @Override
            public TrackedFace next()
            {
                if(!hasNext())
                {
                    throw new NoSuchElementException();
                }
                // Every element returned is a new owned TrackedFace. Closing each one releases its
                // native memory without waiting for finalization.
                return get(this.index++);
            }

        };
    }

    static native int nInitialize(long[] listOut);
    static native int nDispose(long[] listIn_Out);
    static native int nCopyTo(long listIn, long listOut);
    static native int nClear(long listIn);
    static native int nAdd(long listIn, long face);
    static native int nGet(long listIn, int index, long face);
    static native int nSet(long listIn, int index, long face);
    static native int nGetCount(long listIn, int[] size);
    static native int nRemoveAt(long listIn, int index);
    static native int nResize(long listIn, int newSize);
    static native int nFindTrackedFace(long listIn, int trackingId, long trackedFace);
    static native int nGetIdList(long listIn, int[] idList, int[] size);
    static native int nGetLargestFace(long listIn, long trackedFace);
    static native int nRescaleAll(long listIn, float ratio);
}
