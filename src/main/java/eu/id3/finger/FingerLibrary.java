package eu.id3.finger;

import java.nio.charset.StandardCharsets;

/**
 * Static class that contains mainly the definitions of the native calls.
 */
public class FingerLibrary {
  /*
   * Loading libraries
   */
  static {
    // Native methods below are only callable after the libraries load.
    FingerNative.loadLibraries();
  }

  /**
   * Retrieves the version of the library
   */
  public static String getVersion() throws FingerException {
    // Starts with an 8-byte buffer. If the native side reports INSUFFICIENT_BUFFER, nSize holds
    // the needed length, and one retry uses exactly that size. For example, a 12-byte version
    // string triggers a retry with byte[12].
    byte[] bVersion = new byte[8];
    int[] nSize = { bVersion.length };
    int result = nGetVersion(bVersion, nSize);
    if (result == FingerError.INSUFFICIENT_BUFFER.getValue()) {
      bVersion = new byte[nSize[0]];
      result = nGetVersion(bVersion, nSize);
    }
    if (result != FingerError.SUCCESS.getValue())
      throw new FingerException(result);
    // nSize[0] is the byte count the native call filled; those bytes are decoded as
    // UTF-8.
    return new String(bVersion, 0, nSize[0], StandardCharsets.UTF_8);
  }

  /**
   * Retrieves an extended version of the library
   */
  public static LibVersion getVersionEx() throws FingerException {
    LibVersion version = new LibVersion();
    // The native side fills the fields of the passed object instead of returning a new one.
    int result = nGetVersionEx(version);
    if (result != FingerError.SUCCESS.getValue())
      throw new FingerException(result);
    return version;
  }

  /**
   * Loads a model into memory
   */
  public static void loadModel(String pszModelName, FingerModel model, ProcessingUnit unit) throws FingerException {
    int result = nLoadModel(pszModelName, model.getValue(), unit.getValue());
    if (result != FingerError.SUCCESS.getValue())
      throw new FingerException(result);
  }

  /**
   * Loads a FingerModel from a buffer of bytes
   */
  public static void loadModelBuffer(byte[] buffer, FingerModel model, ProcessingUnit unit) throws FingerException {
    int result = nLoadModelBuffer(buffer, model.getValue(), unit.getValue());
    if (result != FingerError.SUCCESS.getValue())
      throw new FingerException(result);
  }

  /**
   * Unloads a FingerModel from memory
   */
  public static void unloadModel(FingerModel model, ProcessingUnit unit) throws FingerException {
    // The model and unit values here identify which loaded model to unload.
    int result = nUnloadModel(model.getValue(), unit.getValue());
    if (result != FingerError.SUCCESS.getValue())
      throw new FingerException(result);
  }

  /*
   * Static declarations
   */
  static native int nGetVersion(byte[] pszVersion, int[] pnVersionSize);

  static native int nGetVersionEx(LibVersion version);

  static native int nLoadModel(String pszModelName, int model, int unit);

  static native int nLoadModelBuffer(byte[] modelBuffer, int model, int unit);

  static native int nUnloadModel(int model, int unit);
}
