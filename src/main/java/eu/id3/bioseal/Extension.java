package eu.id3.bioseal;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Handle the BIOSEAL extension
 * 
 * You can use the get(String) method to retrieve the value for each datafield
 * found in the BIOSEAL extension.
 * 
 * This class also support iteration using getCount() and iterator() methods which allows
 * the usage of the "foreach" construct.
 * 
 * <pre>
 * try (Extension extension = new Extension()) {
 * 	//...
 * 	for (final String item : extension) {
 * 	  //...
 * 	}
 * }
 * </pre>
 * 
 */
public class Extension implements AutoCloseable, Serializable, Iterable<String> {

  private static final long serialVersionUID = 1L;

  static {
    BiosealNative.loadLibraries();
  }

  /**
   * True only for instances that created their own handle; only those release it in close().
   */
  private transient boolean disposable;
  private transient long handle;

  /**
   * Create a new instance of Extension
   * 
   * @throws BiosealException
   *           if an error occurs
   */
  public Extension() throws BiosealException {
    disposable = true;

    // One-element array that nInitialize fills with the new handle.
    long[] nativeHandles = { 0 };
    int nativeStatus = nInitialize(nativeHandles);
    if (nativeStatus != BiosealError.SUCCESS.getValue()) {
      throw new BiosealException(nativeStatus);
    }
    handle = nativeHandles[0];
  }

  /**
   * Create a new instance from a native handle.
   * 
   * @param handle
   *          a valid native handle
   * 
   * @throws BiosealException
   *           if an error occurs
   */
  public Extension(long handle) throws BiosealException {
    // A borrowed handle: close() and finalize() leave it to its owner.
    this.handle = handle;
    disposable = false;
  }

  /**
   * Dispose this instance.
   */
  @Override
  public void close() {
    if (disposable) {
      // Whatever nDispose writes back into the array replaces the stored handle.
      long[] nativeHandles = { handle };
      nDispose(nativeHandles);
      handle = nativeHandles[0];
    }
  }

  /**
   * Dispose this instance when the object is garbage collected.
   */
  @Override
  protected void finalize() {
    close();
  }

  /**
   * Return the native handle.
   * 
   * @return the native handle
   */
  public long getHandle() {
    return handle;
  }
  
  /**
   * Return extension name
   * 
   * @return extension name
   * 
   * @throws BiosealException
   *           if an error occurs
   */
  public String getName() throws BiosealException {
    // A first call with a null buffer and length -1 queries the size. On INSUFFICIENT_BUFFER,
    // len[0] holds the byte count and a second call fills a buffer of that size.
    int[] len = { -1 };
    byte[] buff = null;
    int nativeStatus = nGetName(handle, buff, len);
    if (nativeStatus == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
      buff = new byte[len[0]];
      nativeStatus = nGetName(handle, buff, len);
    }
    if (nativeStatus != BiosealError.SUCCESS.getValue()) {
      throw new BiosealException(nativeStatus);
    }
    // Decodes only len[0] bytes as UTF-8.
    return new String(buff, 0, len[0], StandardCharsets.UTF_8);
  }

  /**
   * Return the extension datafield keys
   * 
   * @return the extension datafield keys
   * 
   * @throws BiosealException
   *           if an error occurs
   */
  public StringArray getKeys() throws BiosealException {
    // Created here and filled natively through its handle.
    StringArray keys = new StringArray();
    int nativeStatus = nGetKeys(handle, keys.getHandle());
    if (nativeStatus != BiosealError.SUCCESS.getValue()) {
      throw new BiosealException(nativeStatus);
    }
    return keys;
  }

  /**
   * Return an extension datafield value from its key as string
   * 
   * @return an extension datafield value from its key as string
   * 
   * @throws BiosealException
   *           if an error occurs
   */
  public String get(final String key) throws BiosealException {
    int[] len = { -1 };
    byte[] buffer = null;
    // Same size-query-then-fill protocol as getName, with the key sent on both calls.
    int nativeStatus = nGet(handle, key, buffer, len);
    if (nativeStatus == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
      buffer = new byte[len[0]];
      nativeStatus = nGet(handle, key, buffer, len);
    }
    if (nativeStatus != BiosealError.SUCCESS.getValue()) {
      throw new BiosealException(nativeStatus);
    }
    return new String(buffer, 0, len[0], StandardCharsets.UTF_8);
  }

  /**
   * Return the number of extension datafields
   * 
   * @return the number of extension datafields
   * 
   * @throws BiosealException
   *           if an error occurs
   */
  public int getCount() throws BiosealException {
    int[] count = new int[1];
    int nativeStatus = nGetCount(handle, count);
    if (nativeStatus != BiosealError.SUCCESS.getValue()) {
      throw new BiosealException(nativeStatus);
    }
    return count[0];
  }

  /**
   * Returns true if this map contains a mapping for the specified key.
   * 
   * @param key
   *          the key to look for
   * 
   * @return true if the key is found
   * 
   * @throws BiosealException
   *           if an error occurs
   */
  public boolean containsKey(final String key) throws BiosealException {
    boolean[] found = new boolean[1];
    int nativeStatus = nContainsKey(handle, key, found);
    if (nativeStatus != BiosealError.SUCCESS.getValue()) {
      throw new BiosealException(nativeStatus);
    }
    return found[0];
  }

  /**
   * Return a new iterator over the extension datafield values.
   * 
   * @return a new iterator
   */
  @Override
  public Iterator<String> iterator() {
    // Yields values. Keys and count are snapshotted when the iterator is created; each value is
    // read by get() as next() advances.
    return new Iterator<String>() {

      private int index = 0;
      private final StringArray keyList;
      private final int size;

      {
        keyList = getKeys();
        // The loop bound is getCount(), not the size of keyList.
        size = getCount();
      }

      @Override
      public boolean hasNext() {
        return index < size;
      }

      @Override
      public String next() {
        if (!hasNext()) {
          throw new NoSuchElementException();
        }
        return get(keyList.get(index++));
      }
    };
  }

  static native int nInitialize(long[] handles);

  static native int nDispose(long[] handles);
  static native int nGetName(long handle, byte[] buff, int[] len);

  static native int nGetCount(long handle, int[] count);
  static native int nGetKeys(long handle, long handleKeys);
  static native int nGet(long handle, String key, byte[] buff, int[] len);
  static native int nContainsKey(long handle, String key, boolean[] found);
}
