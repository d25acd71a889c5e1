package eu.id3.finger;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * List of points is an array of Point wrapping an instance of PointList stored in the
 * native layer
 */
public class PointList implements AutoCloseable, Serializable, Iterable<Point> {

    private static final long serialVersionUID = 1L;

    /**
     * Handle to the PointList instance existing in the native layer
     */
    private transient long handle;
    
    /**
     * If the current PointList has been created by an internal call to nInitialize from the
     * initializer, then it's disposable
     */
    private transient boolean disposable;

    /**
     * Constructs a new empty point list
     */
    public PointList() throws FingerException {
        // Set before the native call so this instance owns the list it creates; close() frees only
        // owned lists.
        disposable = true;
        long[] refHandle = new long[]{0};
        // The native layer writes the new handle into refHandle[0]; a non-zero result throws
        // before any handle is stored.
        int res = nInitialize(refHandle);
        if (res != FingerError.SUCCESS.getValue()) {
            throw new FingerException(res);
        }
        handle = refHandle[0];
    }

    /**
     * Constructs a new PointList wrapper using the specified handle
     */
    public PointList(long handle) throws FingerException {
        this.handle = handle;
        // A wrapped handle is borrowed, so close() and finalize() leave the native list alive for
        // whoever created it.
        disposable = false;
    }

    /**
     * Closes the underlying native resources
     */
    @Override
    public void close() {
        if (disposable) {
            // Passed through a one-element array so the native dispose can rewrite the handle; the
            // value it leaves there becomes the stored handle.
            long[] refHandle = new long[]{handle};
            nDispose(refHandle);
            handle = refHandle[0];
        }
    }

    /**
     * Called by the GC to free native resources
     */
    @Override
    protected void finalize() {
        // Frees the native list when the garbage collector reclaims an owning instance; wrappers
        // of borrowed handles are left untouched.
        close();
    }

    /**
     * Returns the handle in the native layer
     */
    public long getHandle() {
        return handle;
    }
    
    /**
     * Returns a cloned copy of the instance
     */
    @Override
    public PointList clone() throws FingerException {
        // The copy goes into a new owning list the caller must close; a failed copy returns null
        // rather than throwing.
        PointList cloned = new PointList();
        int errorCode = nCopyTo(handle, cloned.getHandle());
        if (errorCode == FingerError.SUCCESS.getValue()) {
            return cloned;
        } else {
           cloned.close();
           return null;
        }

    }

    /**
     * Clears the point list
     */
    public void clear() throws FingerException {
        int errorCode = nClear(handle);
        if (errorCode != FingerError.SUCCESS.getValue()) {
            throw new FingerException(errorCode);
        }
    }

    /**
     * Copies the specified point into the list
     */
    public void add(Point value) throws FingerException {
        int errorCode = nAdd(handle, value);
        if (errorCode != FingerError.SUCCESS.getValue()) {
            throw new FingerException(errorCode);
        }
    }

    /**
     * Gets a copy of the point at the specified index
     */
    public Point get(int index) throws FingerException {
        // The native layer fills this fresh Point, so changing the returned value does not alter
        // the list; use set() to write it back.
        Point result = new Point();
        int errorCode = nGet(handle, index, result);
        if (errorCode != FingerError.SUCCESS.getValue()) {
            throw new FingerException(errorCode);
        }
        return result;
    }

    /**
     * Modifies the point at the specified index
     */
    public void set(int index, Point value) throws FingerException {
        int errorCode = nSet(handle, index, value);
        if (errorCode != FingerError.SUCCESS.getValue()) {
            throw new FingerException(errorCode);
        }
    }

    /**
     * Gets the number of points in the list
     */
    public int getCount() throws FingerException {
        int[] refCount = new int[1];
        int errorCode = nGetCount(handle, refCount);
        if (errorCode != FingerError.SUCCESS.getValue()) {
            throw new FingerException(errorCode);
        }
        return refCount[0];
    }

    /**
     * Remove the point at the specified index
     */
    public void removeAt(int index) throws FingerException {
        int errorCode = nRemoveAt(handle, index);
        if (errorCode != FingerError.SUCCESS.getValue()) {
            throw new FingerException(errorCode);
        }
    }

    /**
     * Resize the list to the specified number of elements
     */
    public void resize(int size) throws FingerException {
        int errorCode = nResize(handle, size);
        if (errorCode != FingerError.SUCCESS.getValue()) {
            throw new FingerException(errorCode);
        }
    }
    
    @Override
    public Iterator<Point> iterator() {
        return new Iterator<Point>() {
            private int index = 0;
            // The count is read once; points added or removed during iteration are not seen, and
            // next() still asks for indexes up to that original count.
            private final int size = getCount();
            @Override
            public boolean hasNext() {
                return index < size;
            }

            @Override
            public Point next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Each step copies one point out of the native list through get().
                return get(index++);
            }
        };
    }

    static {
        // Loads native libraries
        FingerNative.loadLibraries();
    }
    
    /**
     * Internally called to create the PointList instance in the native layer
     */
    native static int nInitialize(long[] refHandle);

    /**
     * Internally called to add a point
     */
    native static int nAdd(long handle, Point value);

    /**
     * Internally called to set a point
     */
    native static int nSet(long handle, int index, Point value);

    /**
     * Internally called to get a point
     */
    native static int nGet(long handle, int index, Point value);

    /**
     * Internally called to get the count
     */
    native static int nGetCount(long handle, int[] refCount);

    /**
     * Internally called to remove a point
     */
    native static int nRemoveAt(long handle, int index);

    /**
     * Internally called to copy the list into another instance
     */
    native static int nCopyTo(long currentHandle, long targetHandle);

    /**
     * Internally called to clear the list
     */
    native static int nClear(long handle);

    /**
     * Internally called to resize the list
     */
    native static int nResize(long handle, int size);

    /**
     * Internally called to dispose the instance in the native layer
     */
    native static int nDispose(long[] refHandle);

}
