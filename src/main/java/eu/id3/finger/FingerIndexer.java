package eu.id3.finger;

import java.io.Serializable;

/**
 * Wrapper of the Indexer library
 *
 */
public class FingerIndexer implements AutoCloseable, Serializable {

  /**
   * The ownership flag and the raw handle are transient, so nothing native is serialized.
   */
  private static final long serialVersionUID = 1L;

  /*
   * Loading libraries
   */
  static {
    // Native methods below are only callable after the libraries load, so this runs once when the
    // class is first initialized.
    FingerNative.loadLibraries();
  }

  /**
   * True only when this object allocated the native handle itself; close() releases the handle
   * only in that case.
   */
  private transient boolean disposable;

  private transient long handle;

  /**
   * Creates a new Indexer handle
   *
   * @throws FingerException If an error occurred calling the underlying library.
   */
  public FingerIndexer()
      throws FingerException {
    disposable = true;
    // One-element array used as an out parameter so the native side can write back the new handle.
    long[] phIdx = { 0 };
    int result = nInitialize(phIdx);
    if (result != FingerError.SUCCESS.getValue())
      throw new FingerException(result);
    // Only reached when initialization returned 0; on failure the exception leaves no object
    // behind.
    handle = phIdx[0];
  }

  /**
   * Wraps an Indexer handle
   *
   * @throws FingerException If an error occurred calling the underlying library.
   */
  public FingerIndexer(long handle)
      throws FingerException {
    // Wraps a handle owned elsewhere: no native call is made, and close() never disposes it, so
    // the owner must.
    this.handle = handle;
    this.disposable = false;
  }

  @Override
  public void close() {
    if (disposable) {
      // The handle goes in through an array so the dispose call can write a value back into the
      // field.
      long[] phIdx = { handle };
      nDispose(phIdx);
      // close() can run twice, explicitly and again from finalize(); the second dispose receives
      // whatever value was written back here.
      handle = phIdx[0];
    }
  }

  @Override
  protected void finalize() {
    // Releases an owned handle if the caller never called close().
    close();
  }

  /**
   * Gets the handle value
   */
  public long getHandle() {
    return handle;
  }

  /**
   * Gets the format of templates that can be stored in this Indexer
   *
   * @throws FingerException If an error occurred calling the underlying library.
   */
  public FingerDataFormat getFormat()
      throws FingerException {
    int[] val = new int[1];
    int result = nGetFormat(handle, val);
    if (result != FingerError.SUCCESS.getValue())
      throw new FingerException(result);
    // The native code reports the format as an integer, which is mapped back to the enum here.
    return FingerDataFormat.fromValue(val[0]);
  }

  /**
   * Gets the maximum number of records indexable
   *
   * @throws FingerException If an error occurred calling the underlying library.
   */
  public int getMaximumTemplateRecordCount()
      throws FingerException {
    int[] val = new int[1];
    int result = nGetMaximumTemplateRecordCount(handle, val);
    if (result != FingerError.SUCCESS.getValue())
      throw new FingerException(result);
    return val[0];
  }

  /**
   * Gets the number of threads available for searching templates
   *
   * @throws FingerException If an error occurred calling the underlying library.
   */
  public int getSearchThreadCount()
      throws FingerException {
    int[] val = new int[1];
    int result = nGetSearchThreadCount(handle, val);
    if (result != FingerError.SUCCESS.getValue())
      throw new FingerException(result);
    return val[0];

  }

  /**
   * Sets the number of threads available for searching templates
   *
   * @throws FingerException If an error occurred calling the underlying library.
   */
  public void setSearchThreadCount(int nbThread)
      throws FingerException {
    int result = nSetSearchThreadCount(handle, nbThread);
    if (result != FingerError.SUCCESS.getValue())
      throw new FingerException(result);
  }

  /**
   * Gets the number of records in the Indexer
   *
   * @throws FingerException If an error occurred calling the underlying library.
   */
  public int getTemplateRecordCount()
      throws FingerException {
    int[] val = new int[1];
    int result = nGetTemplateRecordCount(handle, val);
    if (result != FingerError.SUCCESS.getValue())
      throw new FingerException(result);
    return val[0];
  }

  /**
   * Adds a template record with the specified key in the indexer
   *
   * @param pRecord
   * @param pKey
   * @throws FingerException If an error occurred calling the underlying library.
   */
  public void addTemplateRecord(FingerTemplateRecord pRecord, String pKey)
      throws FingerException {
    // pRecord must be non-null, since its handle is read before the native call.
    int result = nAddTemplateRecord(handle, pRecord.getHandle(), pKey);
    if (result != FingerError.SUCCESS.getValue())
      throw new FingerException(result);
  }

  /**
   * Creates an empty Indexer
   *
   * @param maxCapacity
   * @param format
   * @return A pointer to a new empty Indexer.
   * @throws FingerException If an error occurred calling the underlying library.
   */
  public static FingerIndexer create(int maxCapacity, FingerDataFormat format)
      throws FingerException {
    // A bare handle is initialized first; nCreate then sets its capacity and template format on
    // that handle.
    FingerIndexer idx = new FingerIndexer();
    int result = nCreate(idx.getHandle(), maxCapacity, format.getValue());
    if (result != FingerError.SUCCESS.getValue()) {
      idx.close();
      throw new FingerException(result);
    }
    return idx;
  }

  /**
   * Deletes the record with the specified key in the Indexer
   *
   * @param key
   * @throws FingerException If an error occurred calling the underlying library.
   */
  public void deleteTemplateRecord(String key)
      throws FingerException {
    int result = nDeleteTemplateRecord(handle, key);
    if (result != FingerError.SUCCESS.getValue())
      throw new FingerException(result);
  }

  /**
   * Deserializes an Indexer from disk
   *
   * @param path
   * @throws FingerException If an error occurred calling the underlying library.
   */
  public static FingerIndexer fromFile(String path)
      throws FingerException {
    // As in create(), the handle must exist before the native side can load file contents into it.
    FingerIndexer idx = new FingerIndexer();
    int result = nFromFile(idx.getHandle(), path);
    if (result != FingerError.SUCCESS.getValue()) {
      idx.close();
      throw new FingerException(result);
    }
    return idx;
  }

  /**
   * Gets the template record with the specified key from the Indexer
   *
   * @param pKey
   * @return The found record.
   * @throws FingerException If an error occurred calling the underlying library.
   */
  public FingerTemplateRecord getTemplateRecord(String pKey)
      throws FingerException {
    // The native call fills a record the caller already allocated, so an empty record is created
    // first and returned to the caller.
    FingerTemplateRecord rec = new FingerTemplateRecord();
    int result = nGetTemplateRecord(handle, pKey, rec.getHandle());
    if (result != FingerError.SUCCESS.getValue())
      throw new FingerException(result);
    return rec;
  }

  /**
   * Resizes an Indexer.
   *
   * @param newSize The new size to assign to the Indexer.
   * @throws FingerException If an error occurred calling the underlying library.
   */
  public void resize(int newSize)
      throws FingerException {
    int result = nResize(handle, newSize);
    if (result != FingerError.SUCCESS.getValue())
      throw new FingerException(result);
  }

  /**
   * Searches for a template within the Indexer.
   *
   * @param pTemplateRecord The template to search for.
   * @param maxNbCandidates The maximum number of candidates to return.
   * @param units The orders of rotation of the template before searching.
   * @throws FingerException If an error occurred calling the underlying library.
   */
  public FingerCandidateList searchTemplateRecord(FingerTemplateRecord pTemplateRecord, int maxNbCandidates,
      boolean units)
      throws FingerException {
    // The native search writes its results into this list's handle, so the list must exist before
    // the call.
    FingerCandidateList list = new FingerCandidateList();
    int result = nSearchTemplateRecord(handle, pTemplateRecord.getHandle(), maxNbCandidates, units, list.getHandle());
    if (result != FingerError.SUCCESS.getValue())
      throw new FingerException(result);
    return list;
  }

  /**
   * Serializes an Indexer to disk
   *
   * @param path
   * @throws FingerException If an error occurred calling the underlying library.
   */
  public void toFile(String path)
      throws FingerException {
    int result = nToFile(handle, path);
    if (result != FingerError.SUCCESS.getValue())
      throw new FingerException(result);
  }

  /*
   * Static declarations
   */
  static native int nInitialize(long[] phIdx);

  static native int nAddTemplateRecord(long hIdx, long hRec, String pKey);

  static native int nCreate(long hIdx, int maxCapacity, int format);

  static native int nDeleteTemplateRecord(long hIdx, String pKey);

  static native int nDispose(long[] phIdx);

  static native int nFromFile(long hIdx, String path);

  static native int nGetFormat(long hIdx, int[] format);

  static native int nGetMaximumTemplateRecordCount(long hIdx, int[] nbRec);

  static native int nGetSearchThreadCount(long hIdx, int[] nbThread);

  static native int nGetTemplateRecord(long hIdx, String pKey, long hRec);

  static native int nGetTemplateRecordCount(long hIdx, int[] nbRec);

  static native int nResize(long hIdx, int newSize);

  static native int nSearchTemplateRecord(long hIdx, long hRec, int maxNbCandidates, boolean units, long hCanList);

  static native int nSetSearchThreadCount(long hIdx, int nbThread);

  static native int nToFile(long hIdx, String path);

}
