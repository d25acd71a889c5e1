/*
 * Wraps a native list of match details held through a long handle. Each operation passes that
 * handle to a static native function and turns any non-success code into a FingerException. add
 * and set pass an element's handle to the native side. get allocates a fresh owned
 * FingerMatchDetails and has the native list fill it from the given index. The iterator reads the
 * count once when it is created and then walks the indices in order through get.
 */
package eu.id3.finger;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class FingerMatchDetailsList implements AutoCloseable, Serializable, Iterable<FingerMatchDetails>
{
    
    private static final long serialVersionUID = 1L;
    private transient long handle;
    /**
     * Transient like the handle, so a deserialized list owns nothing and close does nothing.
     */
    private transient boolean disposable;
    
    public FingerMatchDetailsList() throws FingerException
    {
        disposable = true;
        
        long[] address = { 0 };
        int err = nInitialize(address);
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }
        
        // The handle is assigned only after nInitialize succeeds; a failed allocation throws from
        // the constructor.
        handle = address[0];
    }
    
    // Wraps an existing native handle without taking ownership of it
    public FingerMatchDetailsList(long address) throws FingerException
    {
        handle = address;
        disposable = false;
    }
    
    @Override
    public void close()
    {
        if (disposable)
        {
            // nDispose receives the handle by array and may rewrite it; the written value replaces
            // the field.
            long[] address = { handle };
            nDispose(address);
            handle = address[0];
        }
    }
    
    @Override
    protected void finalize()
    {
        close();
    }
    
    public long getHandle()
    {
        return handle;
    }
    
    public void clear() throws FingerException
    {
        int err = nClear(handle);
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }
    }
    
    public void add(FingerMatchDetails details) throws FingerException
    {
        // Only the element's handle crosses to the native call; the Java details object itself is
        // not kept by this list.
        int err = nAdd(handle, details.getHandle());
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }
    }
    
    public FingerMatchDetails get(int index) throws FingerException
    {
        // Each call builds a new owned details object, so two gets at the same index give two
        // separate instances, each needing its own close.
        FingerMatchDetails details = new FingerMatchDetails();
        
        int err = nGet(handle, index, details.getHandle());
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }
        
        return details;
    }
    
    public void set(int index, FingerMatchDetails details) throws FingerException
    {
        int err = nSet(handle, index, details.getHandle());
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }
    }
    
    public int getCount() throws FingerException
    {
        int[] count = { 0 };
        
        int err = nGetCount(handle, count);
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }
        
        return count[0];
    }
    
    public void removeAt(int index) throws FingerException
    {
        int err = nRemoveAt(handle, index);
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }
    }
    
    /**
     * The native side is asked to change the element count to size; any error code, for example
     * from an out-of-range size, becomes an exception.
     */
    public void resize(int size) throws FingerException
    {
        int err = nResize(handle, size);
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }
    }

    @Override
    public Iterator<FingerMatchDetails> iterator()
    {
        return new Iterator<FingerMatchDetails>()
        {
            private int index = 0;
            // The count is fixed when the iterator is created. If the list shrinks afterwards, for
            // example from 3 to 2, hasNext still allows index 2 and get(2) reaches the native call
            // with that index.
            private final int size = getCount();

            @Override
            public boolean hasNext()
            {
                return index < size;
            }

            @Override
            public FingerMatchDetails next()
            {
                if (!hasNext())
                {
                    throw new NoSuchElementException();
                }
                // Post-increment fetches the current index before advancing, so indices 0 through
                // size minus one are visited in order.
                return get(index++);
            }
        };
    }
    
    native static int nAdd(long listHandle, long detailsHandle);
    native static int nClear(long listHandle);
    native static int nDispose(long[] address);
    native static int nGet(long listHandle, int index, long detailsHandle);
    native static int nGetCount(long listHandle, int[] count);
    native static int nInitialize(long[] address);
    native static int nRemoveAt(long listHandle, int index);
    native static int nResize(long listHandle, int size);
    native static int nSet(long listHandle, int index, long detailsHandle);
    
    static
    {
        FingerNative.loadLibraries();
    }
}
