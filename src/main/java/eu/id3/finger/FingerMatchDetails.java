/*
 * Wraps a native match-details object held through a long handle, created by nInitialize or taken
 * from an existing handle. The probe index, reference index, score and minutia-pair list are read
 * through static native calls that take the handle plus an output holder. Any non-success code
 * becomes a FingerException. Only instances built by the no-argument constructor release the
 * native object in close, which finalize also calls.
 */
package eu.id3.finger;

import java.io.Serializable;

public class FingerMatchDetails implements AutoCloseable, Serializable
{
    
    private static final long serialVersionUID = 1L;
    /**
     * Transient, so a deserialized instance has a zero handle and is not disposable.
     */
    private transient long handle;
    private transient boolean disposable;
    
    public FingerMatchDetails() throws FingerException
    {
        // Ownership is set before the native allocation, so close on this instance frees whatever
        // handle it ends up with.
        disposable = true;
        
        long[] address = { 0 };
        int err = nInitialize(address);
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }
        
        // The handle is stored only after the native side reports success; on failure the
        // constructor throws and no object is returned.
        handle = address[0];
    }
    
    // Wraps an existing native handle without taking ownership of it
    public FingerMatchDetails(long address) throws FingerException
    {
        handle = address;
        disposable = false;
    }
    
    @Override
    public void close()
    {
        if (disposable)
        {
            // The handle goes in a one-element array so nDispose can write a new value back, which
            // then replaces the field.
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

    public int getIndexInProbe() throws FingerException
    {
        int[] probeIndex = { 0 };
        
        int err = nGetIndexInProbe(handle, probeIndex);
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }
        
        return probeIndex[0];
    }
    
    public int getIndexInReference() throws FingerException
    {
        int[] referenceIndex = { 0 };
        
        int err = nGetIndexInReference(handle, referenceIndex);
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }
        
        return referenceIndex[0];
    }
    
    public FingerMinutiaPairList getMinutiaPairList() throws FingerException
    {
        // A new owned list is allocated first; the native call fills it through its handle, and
        // the caller receives that list.
        FingerMinutiaPairList list = new FingerMinutiaPairList();

        int err = nGetMinutiaPairList(handle, list.getHandle());
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }

        return list;
    }
    
    public int getScore() throws FingerException
    {
        int[] value = { 0 };
        
        int err = nGetScore(handle, value);
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }
        
        return value[0];
    }
    
    native static int nDispose(long[] address);

    native static int nGetIndexInProbe(long detailsHandle, int[] value);
    
    native static int nGetIndexInReference(long detailsHandle, int[] value);

    native static int nGetMinutiaPairList(long detailsHandle, long minutiaPairListAddress);

    native static int nGetScore(long detailsHandle, int[] value);
    
    native static int nInitialize(long[] address);
    
    static
    {
        FingerNative.loadLibraries();
    }
}
