package eu.id3.bioseal;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Handle the decryption argument and results
 * 
 * You can use the get(String) method to retrieve the result for each data field
 * found in the BIOSEAL structure.
 * 
 * This class also support iteration using getCount() and iterator() methods which allows
 * the usage of the "foreach" construct :
 * 
 * <pre>
 * try (DecryptionArgs args = new DecryptionArgs()) {
 * 	for (String value : args) {
 * 	    // Do something
 * 	}
 * }
 * </pre>
 * 
 */
public class DecryptionArgs
    implements AutoCloseable, Serializable, Iterable<String> {

  /**
   * The native handle is a process-local address, so serializing it gives no usable state in
   * another JVM.
   */
  private static final long serialVersionUID = 1L;

  static {
    // Runs once when the class loads, so the native libraries are in place before any native
    // method below is called.
    BiosealNative.loadLibraries();
  }

  /**
   * True only when this instance created its own handle; close() and finalize() release the handle
   * only in that case.
   */
  private transient boolean disposable;
  private transient long handle;

  /**
   * Create a new instance of DecryptionArgs
   * 
   * @throws BiosealException
   *           if an error occurs
   */
  public DecryptionArgs() throws BiosealException {
	  
    disposable = true;

    // One-element array used as an out-parameter; nInitialize writes the new handle into slot 0.
    long[] nativeHandles = { 0 };
    int nativeStatus = nInitialize(nativeHandles);
    // Any non-zero status aborts construction, so no instance exists with an unset handle.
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
  public DecryptionArgs(long handle) throws BiosealException {
    // The handle stays owned by whoever supplied it; this wrapper never disposes it.
    this.handle = handle;
    disposable = false;
  }

  /**
   * Dispose this instance.
   */
  @Override
  public void close() {
    if (disposable) {
      // The handle goes in through the array and whatever nDispose leaves there becomes the new
      // handle.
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
   * Return the field name
   * 
   * @return the field name
   * 
   * @throws BiosealException
   *           if an error occurs
   */
  public String getFieldName() throws BiosealException {
    // Two-call protocol: a null buffer with length -1 asks for the size. INSUFFICIENT_BUFFER then
    // leaves the needed byte count in len[0], and the second call fills a buffer of exactly that
    // size.
    int[] len = { -1 };
    byte[] buff = null;
    int nativeStatus = nGetFieldName(handle, buff, len);
    if (nativeStatus == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
      buff = new byte[len[0]];
      nativeStatus = nGetFieldName(handle, buff, len);
    }
    if (nativeStatus != BiosealError.SUCCESS.getValue()) {
      throw new BiosealException(nativeStatus);
    }
    // Only the first len[0] bytes are decoded, as UTF-8.
    return new String(buff, 0, len[0], StandardCharsets.UTF_8);
  }

  /**
   * Return a copy of the input data
   * 
   * @return a copy of the input data
   * 
   * @throws BiosealException
   *           if an error occurs
   */
  public byte[] getInputData() throws BiosealException {
    int[] len = { -1 };
    byte[] buff = null;
    int nativeStatus = nGetInputData(handle, buff, len);
    if (nativeStatus == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
      buff = new byte[len[0]];
      nativeStatus = nGetInputData(handle, buff, len);
    }
    if (nativeStatus != BiosealError.SUCCESS.getValue()) {
      throw new BiosealException(nativeStatus);
    }
    return buff;
  }

  /**
   * Return a copy of the output data
   * 
   * @return a copy of the output data
   * 
   * @throws BiosealException
   *           if an error occurs
   */
  public byte[] getOutputData() throws BiosealException {
    int[] len = { -1 };
    byte[] buff = null;
    int nativeStatus = nGetOutputData(handle, buff, len);
    if (nativeStatus == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
      buff = new byte[len[0]];
      nativeStatus = nGetOutputData(handle, buff, len);
    }
    if (nativeStatus != BiosealError.SUCCESS.getValue()) {
      throw new BiosealException(nativeStatus);
    }
    return buff;
  }
  
  /**
   * Change the output data
   * 
   * @param buffer
   *          the new output data
   * @throws BiosealException
   *           if an error occurs
   */
  public void setOutputData(byte[] buffer) throws BiosealException {
    int nativeStatus = nSetOutputData(handle, buffer);
    if (nativeStatus != BiosealError.SUCCESS.getValue()) {
      throw new BiosealException(nativeStatus);
    }
  }
  
  /**
   * Return the list of decryption results keys
   * 
   * @return the list of decryption results keys
   * 
   * @throws BiosealException
   *           if an error occurs
   */
  public StringArray getKeys() throws BiosealException {
    // The array is created here and filled natively through its handle; the caller receives it.
    StringArray keys = new StringArray();
    int nativeStatus = nGetKeys(handle, keys.getHandle());
    if (nativeStatus != BiosealError.SUCCESS.getValue()) {
      throw new BiosealException(nativeStatus);
    }
    return keys;
  }

  /**
   * Return a decryption result value from its key as string
   * 
   * @return a decryption result value from its key as string
   * 
   * @throws BiosealException
   *           if an error occurs
   */
  public String get(final String key) throws BiosealException {
    // Same size-query-then-fill protocol as getFieldName, with the key passed on both calls.
    int[] len = { -1 };
    byte[] buff = null;
    int nativeStatus = nGet(handle, key, buff, len);
    if (nativeStatus == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
      buff = new byte[len[0]];
      nativeStatus = nGet(handle, key, buff, len);
    }
    if (nativeStatus != BiosealError.SUCCESS.getValue()) {
      throw new BiosealException(nativeStatus);
    }
    return new String(buff, 0, len[0], StandardCharsets.UTF_8);
  }

  /**
   * Return the number decryption results
   * 
   * @return the number of decryption results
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
    // Out-parameter read only after the status check, so a failed lookup throws rather than
    // returning false.
    boolean[] found = new boolean[1];
    int nativeStatus = nContainsKey(handle, key, found);
    if (nativeStatus != BiosealError.SUCCESS.getValue()) {
      throw new BiosealException(nativeStatus);
    }
    return found[0];
  }

  /**
   * Return a new iterator over the decryption results.
   * 
   * @return a new iterator
   */
  @Override
  public Iterator<String> iterator() {
    // Walks values, not keys. Keys and count are captured once when the iterator is created, and
    // each value is fetched lazily by get() inside next().
    return new Iterator<String>() {

      private int index = 0;
      private final StringArray keyList;
      private final int size;

      {
        keyList = getKeys();
        // The bound comes from getCount(), not from the length of keyList, so the two must agree.
        size = getCount();
      }

      @Override
      public boolean hasNext() {
        // The owned key list is released once the keys are used up.
        if (index >= size) {
          keyList.close();
        }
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

  static native int nGetFieldName(long handle, byte[] buff, int[] len);
  static native int nSetOutputData(long handle, byte[] buff);
  static native int nGetInputData(long handle, byte[] buff, int[] len);
  static native int nGetOutputData(long handle, byte[] buff, int[] len);

  static native int nGetCount(long handle, int[] count);
  static native int nGetKeys(long handle, long handleKeys);
  static native int nGet(long handle, String key, byte[] buff, int[] len);
  static native int nContainsKey(long handle, String key, boolean[] found);
}
