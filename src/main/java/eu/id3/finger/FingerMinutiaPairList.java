package eu.id3.finger;

import java.io.Serializable;

/**
 * Represents an array of Finger Minutia Pair.
 */
public class FingerMinutiaPairList implements AutoCloseable, Serializable, Iterable<FingerMinutiaPair>
{
  /**
   * A list of minutia pairs held natively. Unlike FingerMinutiaList, elements cross to native code
   * as plain FingerMinutiaPair objects rather than handles, so nothing returned per element needs
   * closing.
   */
  static
  {
    FingerNative.loadLibraries();
  }

  private static final long serialVersionUID = 1L;

  /**
   * Instanciates a new FingerMinutiaPairList object.
   */
  public FingerMinutiaPairList() throws FingerException
  {
    // Only instances created here own the native list and free it in close().
    _disposable = true;

    long[] handle = new long[1];
    int ret = nInitialize(handle);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);

    _handle = handle[0];
  }

  /**
   * Instanciates a new FingerMinutiaPairList object and loads it from specified
   * handle. This method mainly allows interactions between handle and JNI
   * programmers.
   *
   * @param handle Handle. Pointer to the internal object.
   */
  public FingerMinutiaPairList(long handle) throws FingerException
  {
    // Non-owning wrapper: close() and finalize() leave this handle to its creator.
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
  public FingerMinutiaPairList clone() throws FingerException
  {
    // A failed copy yields null rather than an exception. A successful copy is a new list that the
    // caller owns and should close.
    FingerMinutiaPairList result = new FingerMinutiaPairList();
    int ret = nCopyTo(_handle, result.getHandle());
    if (ret != FingerError.SUCCESS.getValue())
      return null;

    return result;
  }

  /**
   * This method clears the array of minutia pairs.
   */
  public void clear() throws FingerException
  {
    int ret = nClear(_handle);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);
  }

  /**
   * This method adds a minutia pair to the current collection.
   *
   * @param minutiaPair A new finger minutia pair
   */
  public void add(FingerMinutiaPair minutiaPair) throws FingerException
  {
    // The pair object itself, not a handle, is passed to native code, so minutiaPair must not be
    // null.
    int ret = nAdd(_handle, minutiaPair);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);
  }

  /**
   * This property gets a minutia pair at specified index.
   *
   * @param index Index. 0-based collection index.
   *
   * @return MinutiaPair. Finger Minutia pair at specified index.
   */
  public FingerMinutiaPair get(int index) throws FingerException
  {
    // A new empty pair is filled in place by the native call. It is a plain Java object, so
    // changes to it reach the list only when written back with set.
    FingerMinutiaPair result = new FingerMinutiaPair();
    int ret = nGet(_handle, index, result);
    if (ret != FingerError.SUCCESS.getValue())
        throw new FingerException(ret);

    return result;
  }

  /**
   * This method sets a minutia pair at specified index.
   *
   * @param index Index. 0-based collection index.
   * @param minutiaPair MinutiaPair. Finger Minutia Pair at specified index
   */
  public void set(int index, FingerMinutiaPair minutiaPair) throws FingerException
  {
    int ret = nSet(_handle, index, minutiaPair);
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
   * This method removes the minutia pair at specified index from the collection.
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
   * This method resizes the collection and default minutia pair are created,
   * or some minutia pair are removed depending on the set size.
   *
   * @param size Size. New size of the collection.
   */
  public void resize(int size) throws FingerException
  {
    int ret = nResize(_handle, size);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);
  }

  /**
   * This method implements Iterable<T>.
   *
   * @return Iterator. An iterator on the minutia pairs of the collection.
   */
  @Override
  public java.util.Iterator<FingerMinutiaPair> iterator()
  {
    return new java.util.Iterator<FingerMinutiaPair>()
    {
      private int _n = 0;
      // The count is captured once, at creation, so later growth is not seen. Shrinking the list
      // makes next() fail with FingerException from get.
      private final int _size = getCount();

      @Override
      public boolean hasNext()
      {
        return (_n < _size);
      }

      @Override
      public FingerMinutiaPair next()
      {
        // At the end, the Iterator contract requires NoSuchElementException.
        if (!hasNext())
          throw new java.util.NoSuchElementException();

        FingerMinutiaPair minutiaPair = get(_n);
        _n++;

        return minutiaPair;
      }
    };
  }

  /**
   * @internal
   */
  static native int nAdd(long handle, FingerMinutiaPair minutiaPair);

  /**
   * @internal
   */
  static native int nClear(long handle);

  /**
   * @internal
   */
  static native int nCopyTo(long handle, long minutiaPairListHandle);

  /**
   * @internal
   */
  static native int nDispose(long[] handle);

  /**
   * @internal
   */
  static native int nGet(long handle, int index, FingerMinutiaPair minutiaPair);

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
  static native int nSet(long handle, int index, FingerMinutiaPair minutiaPair);

  private transient boolean _disposable;

  private transient long _handle;
}
