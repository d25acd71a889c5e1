package eu.id3.face;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * List of strings.
 */
public class StringList implements AutoCloseable, Serializable, Iterable<String>
{
    /** Version number of the class. Deals with serialization versioning. */
    private static final long serialVersionUID = 1;

    /**
     * Initialize the library.
     * Force loading of the native library and initialization of JNI identifiers.
     */
    static {
        // Loads the native library before any n* method below is used; without it the first native
        // call would fail to link.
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
    public StringList() throws FaceException
    {
        // Set first so that this instance owns the native list and close will dispose of it.
        this.disposable = true;

        // nInitialize reports the new handle through this one-element array. The field is assigned
        // only after a zero return code.
        long[] listOut = { 0 };
        int ret = nInitialize(listOut);
        if( ret != FaceError.SUCCESS.getValue() )
        {
            throw new FaceException(ret);
        }

        this.handle = listOut[0];
    }

    /**
     * Initialize the list by wrapping an existing handle.
     * Do not release data associated with the list, it is the responsibility of the handle owner.
     *
     * @param handle List handle.
     * @throws FaceException if an error occurs.
     */
    public StringList(long handle)
            throws FaceException
    {
        // Wrapping constructor: this instance does not own the handle. close and finalize never
        // dispose of it, so the owner must keep it alive while this wrapper is in use.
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
            // The handle goes in through the array, and whatever nDispose leaves there is stored
            // back into the field.
            long[] listIn_Out = { this.handle };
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
     * Add a string at the end of the list.
     *
     * @param element string to add at the end of this list.
     * @throws FaceException if an error occurs.
     */
    public void add(String element)
            throws FaceException
    {
        int ret = nAdd(this.handle, element);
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
    public String get(int index)
            throws FaceException
    {
        // First call of a two-call query: with no buffer, the native side reports the needed byte
        // count in size and returns INSUFFICIENT_BUFFER.
        int[] size = { -1 };
        int ret = nGet(this.handle, index, null, size);
        byte[] data = null;
        if(ret == FaceError.INSUFFICIENT_BUFFER.getValue())
        {
            data = new byte[size[0]];
            // The second call fills the buffer allocated to the reported size and updates size
            // with the bytes written.
            ret = nGet(this.handle, index, data, size);
        }

        if(ret != FaceError.SUCCESS.getValue())
        {
            throw new FaceException(ret);
        }

        // Only the first size[0] bytes are decoded, as UTF-8.
        return new String(data, 0, size[0], StandardCharsets.UTF_8);
    }

    /**
     * Set the element at the specified position in the list.
     *
     * @param index   position of the element to set (zero-based index).
     * @param element string to copy at the specified position.
     * @throws FaceException if an error occurs.
     */
    public void set(int index, String element)
            throws FaceException
    {
        int ret = nSet(this.handle, index, element);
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

    @Override
    public Iterator<String> iterator()
    {
        return new Iterator<String>()
        {
            private int index = 0;
            // The count is read once, when the iterator is created. Elements added or removed
            // afterwards are not seen by hasNext.
            private final int size = getCount();
            @Override
            public boolean hasNext()
            {
                return this.index < this.size;
            }

            @Override
            public String next()
            {
                if(!hasNext())
                {
                    throw new NoSuchElementException();
                }
                // Each step is one native get call; a failure surfaces from next as FaceException.
                return get(this.index++);
            }

        };
    }

    static native int nInitialize(long[] listOut);
    static native int nDispose(long[] listIn_Out);
    static native int nClear(long handle);
    static native int nAdd(long handle, String element);
    static native int nGet(long handle, int index, byte[] element, int[] size);
    static native int nSet(long handle, int index, String element);
    static native int nGetCount(long handle, int[] size);
    static native int nRemoveAt(long handle, int index);
    static native int nResize(long handle, int newSize);
}
