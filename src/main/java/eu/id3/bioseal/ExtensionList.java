package eu.id3.bioseal;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Handle a list of Extension
 * 
 * You can use the get(String) method to retrieve the Extension for each key.
 * 
 * This class also support iteration using getCount() and iterator() methods which allows
 * the usage of the "foreach" construct.
 * 
 * <pre>
 * try (ExtensionList list = new ExtensionList()) {
 *   // ...
 *   for (Extension item : list) {
 *     // Do something
 *   }
 * }
 * </pre>
 * 
 */
public class ExtensionList implements AutoCloseable, Serializable, Iterable<Extension> {

  private static final long serialVersionUID = 1L;
  
  static {
    BiosealNative.loadLibraries();
  }
  
  /**
   * Set only by the no-argument constructor; it decides whether close() frees the native list.
   */
  private transient boolean disposable;
  private transient long handle;

  /** Create a new instance of ExtensionList
   * 
   * @throws BiosealException if an error occurs
   */
  public ExtensionList() throws BiosealException {
    disposable = true;
    
    long[] nativeHandles = {0};
    int nativeStatus = nInitialize(nativeHandles);
    if (nativeStatus != BiosealError.SUCCESS.getValue()) {
      throw new BiosealException(nativeStatus);
    }
    handle = nativeHandles[0];
  }
  
  /** Create a new instance from a native handle.
   * 
   * @param handle a native handle
   * 
   * @throws BiosealException if an error occurs
   */
  public ExtensionList(long handle) throws BiosealException {
    // Borrowed handle that this wrapper never disposes.
    this.handle = handle;
    disposable = false;    
  }
  
  /** Dispose this instance */
  @Override
  public void close() {
    if (disposable) {
      // The stored handle becomes whatever nDispose leaves in the array.
      long[] nativeHandles = {handle};
      nDispose(nativeHandles);
      handle = nativeHandles[0];      
    }
  }
  
  /** Dispose this instance when the object is garbage collected. */
  @Override
  protected void finalize() {
    close();
  }
  
  /** Return the native handle.
   * 
   * @return the native handle 
   */
  public long getHandle() {
    return handle;
  }
    
  /** Return the list of keys
   * 
   * @return the list of keys
   * 
   * @throws BiosealException if an error occurs
   */
  public StringArray getKeys() throws BiosealException {
    // Allocated here and filled natively through its handle.
    StringArray keys = new StringArray();
    int nativeStatus = nGetKeys(handle, keys.getHandle());
    if (nativeStatus != BiosealError.SUCCESS.getValue()) {
      throw new BiosealException(nativeStatus);
    }
    return keys;
  }
  
  /** Return an Extension from its key.
   * 
   * @return an Extension from its key 
   * 
   * @throws BiosealException if an error occurs
   */
  public Extension get(final String key) throws BiosealException {
    // Creates a new Extension that owns its own handle, which native code fills for this key. The
    // caller owns the result and should close it.
    Extension extension = new Extension();
    int nativeStatus = nGet(handle, key, extension.getHandle());
    if (nativeStatus != BiosealError.SUCCESS.getValue()) {
      extension.close();
      throw new BiosealException(nativeStatus);

    }
    return extension;
  }
  
  /** Return the number of Extension
   * 
   * @return the number of Extension
   * 
   * @throws BiosealException if an error occurs
   */
  public int getCount() throws BiosealException {
    int[] count = new int[1];
    int nativeStatus = nGetCount(handle, count);
    if (nativeStatus != BiosealError.SUCCESS.getValue()) {
      throw new BiosealException(nativeStatus);
    }
    return count[0];
  }
  
  /** Returns true if this map contains a mapping for the specified key.
   * 
   * @param key the key to search
   * 
   * @return true if key is found
   * 
   * @throws BiosealException if an error occurs
   */
  public boolean containsKey(final String key) throws BiosealException {
    boolean[] found = new boolean[1];
    int nativeStatus = nContainsKey(handle, key, found);
    if (nativeStatus != BiosealError.SUCCESS.getValue()) {
      throw new BiosealException(nativeStatus);
    }
    return found[0];
  }
  
  /** Remove all Extension from the list
   * 
   * @throws BiosealException if an error occurs
   */
  public void clear() throws BiosealException {
    // Empties the native list in place; this wrapper and its handle stay usable.
    int nativeStatus = nClear(handle);
    if (nativeStatus != BiosealError.SUCCESS.getValue()) {
      throw new BiosealException(nativeStatus);
    }
  }
  
  /** Return a new iterator over the list of Extension.
   * 
   * @return a new iterator
   */
  @Override
  public Iterator<Extension> iterator() {
    // Each call to next() builds a fresh, owning Extension through get(), so each item returned by
    // the loop should be closed.
    return new Iterator<Extension>() {

      private int index = 0;      
      private final StringArray keyList;
      private final int size;
      
      {
        keyList = getKeys();
        // Keys and count are captured at iterator creation, so later changes such as clear() are
        // not seen by this iterator.
        size = getCount();
      }
      
      @Override
      public boolean hasNext() {
        return index < size;
      }

      @Override
      public Extension next() {
        if (!hasNext()) {
          throw new NoSuchElementException();
        }
        return get(keyList.get(index++));
      } };
  }

  static native int nInitialize(long[] handles);
  static native int nDispose(long[] handles);

  static native int nGetCount(long handle, int[] count);
  static native int nGetKeys(long handle, long handleKeys);
  static native int nGet(long handle, String key, long handleExtension);
  static native int nContainsKey(long handle, String key, boolean[] found);
  static native int nClear(long handle);
}
