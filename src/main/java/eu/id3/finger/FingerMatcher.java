package eu.id3.finger;

import java.io.Serializable;

/**
 * This class matches 2 fingerprints.
 */
public class FingerMatcher implements AutoCloseable, Serializable
{
  /**
   * Each instance wraps one native matcher referenced by _handle. Every method forwards to a
   * native call and turns a non-success status into FingerException. The static block loads the
   * native library before any native method of this class can run.
   */
  static
  {
    FingerNative.loadLibraries();
  }

  private static final long serialVersionUID = 1L;

  /**
   * Instanciates a new FingerMatcher object.
   */
  public FingerMatcher() throws FingerException
  {
    // Only objects created by this constructor own their native matcher and free it in close().
    _disposable = true;

    long[] handle = new long[1];
    // The slot starts at 0 and receives the new handle from nInitialize. On a non-zero status the
    // constructor throws before _handle is assigned.
    int ret = nInitialize(handle);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);

    _handle = handle[0];
  }

  /**
   * Instanciates a new FingerMatcher object and loads it from specified handle.
   * This method mainly allows interactions between handle and JNI programmers.
   *
   * @param handle
   */
  public FingerMatcher(long handle) throws FingerException
  {
    // Wraps a handle created elsewhere without taking ownership. close() and finalize() leave it
    // alone, so its creator must keep it alive while this wrapper is used and free it afterwards.
    _handle = handle;
    _disposable = false;
  }

  /**
   * Disposes native needed resources for this object.
   */
  @Override
  public void close()
  {
    // Non-owning wrappers skip disposal. The handle goes through an array so nDispose can write
    // back the value this object keeps afterwards.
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
    // This is only a fallback for objects that were never closed. Closing explicitly, for example
    // with try-with-resources, frees the native matcher at a known point.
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
   * This property gets a value indicating if only the finger embedding is used
   * in comparison.
   */
  public boolean getFingerEmbeddingOnly() throws FingerException
  {
    boolean[] fingerEmbeddingOnly = new boolean[1];
    // Single-element arrays act as out parameters for the native getters.
    int ret = nGetFingerEmbeddingOnly(_handle, fingerEmbeddingOnly);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);

    return fingerEmbeddingOnly[0];
  }

  public void setFingerEmbeddingOnly(boolean value) throws FingerException
  {
    // Nothing is checked on the Java side; a value the native matcher rejects comes back as
    // FingerException.
    int ret = nSetFingerEmbeddingOnly(_handle, value);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);
  }

  public int getMaximumRotation() throws FingerException
  {
    int[] maximumRotation = new int[1];
    int ret = nGetMaximumRotation(_handle, maximumRotation);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);

    return maximumRotation[0];
  }

  public void setMaximumRotation(int value) throws FingerException
  {
    // The rotation is passed on unchanged. Any valid range is enforced natively, and a rejected
    // value throws FingerException.
    int ret = nSetMaximumRotation(_handle, value);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);
  }

  /**
   * This property gets a value indicating if only minutiae are used in
   * comparison.
   */
  public boolean getMinexOnly() throws FingerException
  {
    boolean[] minexOnly = new boolean[1];
    int ret = nGetMinexOnly(_handle, minexOnly);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);

    return minexOnly[0];
  }

  public void setMinexOnly(boolean value) throws FingerException
  {
    int ret = nSetMinexOnly(_handle, value);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);
  }

  /**
   * This property gets a value indicating if only minutia patch embeddings are
   * used in comparison.
   */
  public boolean getMinutiaPatchOnly() throws FingerException
  {
    boolean[] minutiaPatchOnly = new boolean[1];
    int ret = nGetMinutiaPatchOnly(_handle, minutiaPatchOnly);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);

    return minutiaPatchOnly[0];
  }

  public void setMinutiaPatchOnly(boolean value) throws FingerException
  {
    int ret = nSetMinutiaPatchOnly(_handle, value);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);
  }

  /**
   * This property gets a value indicating if computed score should be
   * normalized.
   */
  public boolean getNormalizedScores() throws FingerException
  {
    boolean[] normalizedScores = new boolean[1];
    int ret = nGetNormalizedScores(_handle, normalizedScores);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);

    return normalizedScores[0];
  }

  public void setNormalizedScores(boolean value) throws FingerException
  {
    int ret = nSetNormalizedScores(_handle, value);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);
  }

  /**
   * This function returns the match details of two
   * finger template records.
   *
   * @param refRecord A reference template record
   * @param probeRecord A probe template record
   * @param orderProbe A flag to order probe templates
   *                  Set to true if probe record is not ordered
   *
   * @return Match details for each probe template
   *
   */
  public FingerMatchDetailsList compareTemplateRecords(
    FingerTemplateRecord refRecord,
    FingerTemplateRecord probeRecord,
    boolean orderProbe
  ) throws FingerException
  {
    // The native call fills this list through its handle. The list is a new disposable object that
    // the caller owns and should close.
    FingerMatchDetailsList result = new FingerMatchDetailsList();
    int ret = nCompareTemplateRecords(
      _handle,
      refRecord.getHandle(),
      probeRecord.getHandle(),
      orderProbe,
      result.getHandle()
    );
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);

    return result;
  }

  /**
   * This function returns the score for comparison of two
   * templates.
   *
   * @param ref A reference template
   * @param probe A probe template
   *
   * @return The comparision score
   */
  public int compareTemplates(FingerTemplate ref, FingerTemplate probe)
    throws FingerException
  {
    int[] result = new int[1];
    // The raw score is returned as an int; FingerMatcherThreshold holds the values to check it
    // against.
    int ret = nCompareTemplates(_handle, ref.getHandle(), probe.getHandle(), result);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);

    return result[0];
  }

  /**
   * This function returns the match details of two templates.
   *
   * @param ref A reference template
   * @param probe A probe template
   *
   * @return The match details for the comparison
   *         for the two templates
   */
  public FingerMatchDetails compareTemplatesInDetails(
    FingerTemplate ref,
    FingerTemplate probe
  ) throws FingerException
  {
    // Same ownership as in compareTemplateRecords: a fresh disposable details object is filled
    // natively and handed to the caller.
    FingerMatchDetails result = new FingerMatchDetails();
    int ret = nCompareTemplatesInDetails(
      _handle,
      ref.getHandle(),
      probe.getHandle(),
      result.getHandle()
    );
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);

    return result;
  }

  /**
   * @internal
   */
  static native int nCompareTemplateRecords(
    long handle,
    long refRecordHandle,
    long probeRecordHandle,
    boolean orderProbes,
    long resultHandle
  );

  /**
   * @internal
   */
  static native int nCompareTemplates(
    long handle,
    long refHandle,
    long probeHandle,
    int[] result
  );

  /**
   * @internal
   */
  static native int nCompareTemplatesInDetails(
    long handle,
    long refHandle,
    long probeHandle,
    long resultHandle
  );

  /**
   * @internal
   */
  static native int nInitialize(long[] handle);

  /**
   * @internal
   */
  static native int nDispose(long[] handle);

  /**
   * @internal
   */
  static native int nGetFingerEmbeddingOnly(long handle, boolean[] fingerEmbeddingOnly);

  /**
   * @internal
   */
  static native int nSetFingerEmbeddingOnly(long handle, boolean fingerEmbeddingOnly);

  /**
   * @internal
   */
  static native int nGetMaximumRotation(long handle, int[] maximumRotation);

  /**
   * @internal
   */
  static native int nSetMaximumRotation(long handle, int maximumRotation);

  /**
   * @internal
   */
  static native int nGetMinexOnly(long handle, boolean[] minexOnly);

  /**
   * @internal
   */
  static native int nSetMinexOnly(long handle, boolean minexOnly);
  /**
   * @internal
   */
  static native int nGetMinutiaPatchOnly(long handle, boolean[] minutiaPatchOnly);

  /**
   * @internal
   */
  static native int nSetMinutiaPatchOnly(long handle, boolean minutiaPatchOnly);
  /**
   * @internal
   */
  static native int nGetNormalizedScores(long handle, boolean[] normalizedScores);

  /**
   * @internal
   */
  static native int nSetNormalizedScores(long handle, boolean normalizedScores);


  /**
   * False for wrappers built from an external handle; it decides whether close() frees _handle.
   */
  private transient boolean _disposable;

  private transient long _handle;
}
