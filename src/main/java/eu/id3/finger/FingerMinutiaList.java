package eu.id3.finger;

import java.io.Serializable;

/**
 * Represents an array of minutia.
 */
public class FingerMinutiaList implements AutoCloseable, Serializable, Iterable<FingerMinutia>
{
  /**
   * A list of minutiae held natively. Elements cross between Java and native code as FingerMinutia
   * handles.
   */
  static
  {
    FingerNative.loadLibraries();
  }

  private static final long serialVersionUID = 1L;

  /**
   * Instanciates a new FingerMinutiaList object.
   */
  public FingerMinutiaList() throws FingerException
  {
    _disposable = true;

    long[] handle = new long[1];
    int ret = nInitialize(handle);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);

    _handle = handle[0];
  }

  /**
   * Instanciates a new FingerMinutiaList object and loads it from specified
   * handle. This method mainly allows interactions between handle and JNI
   * programmers.
   *
   * @param handle Handle. Pointer to the internal object.
   */
  public FingerMinutiaList(long handle) throws FingerException
  {
    _handle = handle;
    _disposable = false;
  }

  /**
   * Disposes native needed resources for this object.
   */
  @Override
  public void close()
  {
    if (_disposable)
    {
      long[] handle = { _handle };
      nDispose(handle);
      _handle = handle[0];
    }
  }

  /**
   * Disposes native needed resources for this object.
   * @warning Non-Deterministic GC: finalize method might never been called.
   * @see #close()
   */
  @Override
  protected void finalize()
  {
    close();
  }

  /**
   * This property gets the internal handle of the current object. This method
   * mainly allows interactions between handle and JNI programmers.
   *
   * @return Handle. Pointer to internal object.
   */
  public long getHandle() { return _handle; }

  /**
   * @internal
   */
  @Override
  public FingerMinutiaList clone() throws FingerException
  {
    // As in FingerMinutia.clone(), a failed copy yields null rather than an exception.
    FingerMinutiaList result = new FingerMinutiaList();
    int ret = nCopyTo(_handle, result.getHandle());
    if (ret != FingerError.SUCCESS.getValue())
      return null;

    return result;
  }

  /**
   * This method clears the array of minutia.
   */
  public void clear() throws FingerException
  {
    int ret = nClear(_handle);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);
  }

  /**
   * This method adds a minutia to the current collection.
   *
   * @param minutia A new finger minutia.
   */
  public void add(FingerMinutia minutia) throws FingerException
  {
    // Only the minutia's handle is passed, so minutia must not be null.
    int ret = nAdd(_handle, minutia.getHandle());
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);
  }

  /**
   * This property gets a minutia from specified index.
   *
   * @param index Index. 0-based collection index.
   *
   * @return Minutia. Finger Minutia at specified index
   */
  public FingerMinutia get(int index) throws FingerException
  {
    // Each call allocates a new disposable FingerMinutia for the native code to fill. Every get,
    // including each step of the iterator, therefore yields an object the caller should close.
    FingerMinutia minutia = new FingerMinutia();
    // Index bounds are checked natively; a bad index surfaces as FingerException.
    int ret = nGet(_handle, index, minutia.getHandle());
    if (ret != FingerError.SUCCESS.getValue())
    {
        minutia.close();
        throw new FingerException(ret);
    }

    return minutia;

  }


  /**
   * This method sets a minutia at specified index.
   *
   * @param index Index. 0-based collection index.
   * @param minutia Minutia. Finger Minutia at specified index
   */
  public void set(int index, FingerMinutia minutia) throws FingerException
  {
    int ret = nSet(_handle, index, minutia.getHandle());
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);
  }

  /**
   * This property get the collection count.
   */
  public int getCount() throws FingerException
  {
    int[] result = new int[1];
    int ret = nGetCount(_handle, result);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);

    return result[0];
  }

  /**
   * This method removes the minutia at specified index from the collection.
   *
   * @param index Index. 0-based collection index.
   */
  public void removeAt(int index) throws FingerException
  {
    int ret = nRemoveAt(_handle, index);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);
  }

  /**
   * This method resizes the collection and default minutia are created,
   * or some minutia are removed depending on the set size.
   *
   * @param size Size. New size of the collection.
   */
  public void resize(int size) throws FingerException
  {
    // size is passed unchecked. Growing adds default minutiae and shrinking removes some, as the
    // native list decides.
    int ret = nResize(_handle, size);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);
  }

  /**
   * This method implements Iterable<T>.
   *
   * @return Iterator. An iterator on the minutiae of the collection.
   */
  @Override
  public java.util.Iterator<FingerMinutia> iterator()
  {
    return new java.util.Iterator<FingerMinutia>()
    {
      private int _n = 0;
      // The count is read once, when the iterator is created, so later additions are not visited.
      // If minutiae are removed afterwards, next() fails in get with FingerException.
      private final int _size = getCount();

      @Override
      public boolean hasNext()
      {
        return (_n < _size);
      }

      @Override
      public FingerMinutia next()
      {
        // Past the end, the Iterator contract calls for NoSuchElementException rather than a
        // native index error.
        if (!hasNext())
          throw new java.util.NoSuchElementException();

        FingerMinutia minutia = get(_n);
        _n++;

        return minutia;
      }
    };
  }

  /**
   * @internal
   */
  static native int nAdd(long handle, long fingerMinutiaHandle);

  /**
   * @internal
   */
  static native int nClear(long handle);

  /**
   * @internal
   */
  static native int nCopyTo(long handle, long minutiaListHandle);

  /**
   * @internal
   */
  static native int nDispose(long[] handle);

  /**
   * @internal
   */
  static native int nGet(long handle, int index, long fingerMinutiaHandle);

  /**
   * @internal
   */
  static native int nGetCount(long handle, int[] result);

  /**
   * @internal
   */
  static native int nInitialize(long[] handle);

  /**
   * @internal
   */
  static native int nRemoveAt(long handle, int index);

  /**
   * @internal
   */
  static native int nResize(long handle, int size);

  /**
   * @internal
   */
  static native int nSet(long handle, int index, long fingerMinutiaHandle);

  private transient boolean _disposable;

  private transient long _handle;
}
