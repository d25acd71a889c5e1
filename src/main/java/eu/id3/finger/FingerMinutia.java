package eu.id3.finger;

import java.io.Serializable;

/**
 * Represent a single fingerprint minutia.
 */
public class FingerMinutia implements AutoCloseable, Serializable
{
  /**
   * Holds a single minutia natively behind _handle. Angle, quality, ridge type and coordinates are
   * read and written through a native call on every access, with no caching or validation in Java.
   */
  static
  {
    FingerNative.loadLibraries();
  }

  private static final long serialVersionUID = 1L;
  
  /**
   * Instanciates a new FingerMinutia object.
   */
  public FingerMinutia() throws FingerException
  {
    // Only instances created here own their native minutia and free it in close().
    _disposable = true;

    long[] handle = new long[1];
    int ret = nInitialize(handle);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);

    _handle = handle[0];
  }

  /**
   * Instanciates a new FingerMinutia object and loads it from specified handle.
   * This method mainly allows interactions between handle and JNI programmers.
   *
   * @param handle
   */
  public FingerMinutia(long handle) throws FingerException
  {
    // Non-owning wrapper: close() and finalize() never dispose this handle, so its lifetime stays
    // with whoever created it.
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
      // The handle travels through an array so nDispose can write back the value that is kept
      // afterwards.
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
  public FingerMinutia clone() throws FingerException
  {
    // The copy goes into a freshly allocated minutia owned by the caller. A failed copy returns
    // null instead of throwing.
    FingerMinutia result = new FingerMinutia();
    int ret = nCopyTo(_handle, result.getHandle());
    if (ret != FingerError.SUCCESS.getValue())
      return null;

    return result;
  }

  /**
   * This property gets or sets the minutia angle.
   */
  public float getAngle() throws FingerException
  {
    float[] result = new float[1];
    int ret = nGetAngle(_handle, result);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);

    return result[0];
  }

  public void setAngle(float value) throws FingerException
  {
    int ret = nSetAngle(_handle, value);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);
  }

  /**
   * This property gets or sets the minutia quality.
   */
  public int getQuality() throws FingerException
  {
    int[] result = new int[1];
    int ret = nGetQuality(_handle, result);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);

    return result[0];
  }

  public void setQuality(int value) throws FingerException
  {
    int ret = nSetQuality(_handle, value);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);
  }

  /**
   * This property gets or sets the minutia ridge type (end, bifurcation...).
   */
  public FingerMinutiaRidgeType getRidgeType() throws FingerException
  {
    int[] result = new int[1];
    int ret = nGetRidgeType(_handle, result);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);

    // A raw value outside FingerMinutiaRidgeType makes fromValue throw IllegalArgumentException
    // rather than FingerException.
    return FingerMinutiaRidgeType.fromValue(result[0]);
  }

  public void setRidgeType(FingerMinutiaRidgeType value) throws FingerException
  {
    // value must not be null, because getValue() is called on it before the native call.
    int ret = nSetRidgeType(_handle, value.getValue());
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);
  }

  /**
   * This property gets or sets the minutia x coordinate.
   */
  public int getX() throws FingerException
  {
    int[] result = new int[1];
    int ret = nGetX(_handle, result);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);

    return result[0];
  }

  public void setX(int value) throws FingerException
  {
    int ret = nSetX(_handle, value);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);
  }

  /**
   * This property gets or sets the minutia y coordinate.
   */
  public int getY() throws FingerException
  {
    int[] result = new int[1];
    int ret = nGetY(_handle, result);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);

    return result[0];
  }

  public void setY(int value) throws FingerException
  {
    int ret = nSetY(_handle, value);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);
  }

  /**
   * @internal
   */
  static native int nCopyTo(long handle, long minutiaHandle);

  /**
   * @internal
   */
  static native int nDispose(long[] handle);

  /**
   * @internal
   */
  static native int nGetAngle(long handle, float[] result);

  /**
   * @internal
   */
  static native int nGetQuality(long handle, int[] result);

  /**
   * @internal
   */
  static native int nGetRidgeType(long handle, int[] result);

  /**
   * @internal
   */
  static native int nGetX(long handle, int[] result);

  /**
   * @internal
   */
  static native int nGetY(long handle, int[] result);

  /**
   * @internal
   */
  static native int nInitialize(long[] handle);

  /**
   * @internal
   */
  static native int nSetAngle(long handle, float value);

  /**
   * @internal
   */
  static native int nSetQuality(long handle, int value);

  /**
   * @internal
   */
  static native int nSetRidgeType(long handle, int ridgeType);

  /**
   * @internal
   */
  static native int nSetX(long handle, int value);

  /**
   * @internal
   */
  static native int nSetY(long handle, int value);

  /**
   * Decides whether close() frees _handle.
   */
  private transient boolean _disposable;

  private transient long _handle;
}
