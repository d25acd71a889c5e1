package eu.id3.finger;

/**
 * This class defines functions to load native libraries needed by FingerSDK.
 */
public class FingerNative
{
  private static void loadLib(String lib)
  {
    // With a path set, the file name is libPath + lib + extension, with no separator or prefix
    // added, so "/opt/sdk/" gives "/opt/sdk/id3Finger.so". Without a path, System.loadLibrary
    // searches java.library.path using platform naming.
    if (libPath == null)
      System.loadLibrary(lib);
    else if (windows)
      System.load(libPath + lib + ".dll");
    else if (macos)
      System.load(libPath + lib + ".dylib");
    else
      System.load(libPath + lib + ".so");
  }

  /**
   * Indicates where the native libraries are located.
   * @param path Path
   */
  public static void setPath(String path) { FingerNative.libPath = path; }

  public static String getPath() { return FingerNative.libPath; }

  /**
   * Load native libraries needed by Finger SDK.
   */
  public static void loadLibraries()
  {
    // This runs from the static block of every class here. setPath therefore takes effect only if
    // it is called before the first of those classes is used. Windows is tested before Mac.
    String name = System.getProperty("os.name");
    windows = name.contains("Windows");
    macos = name.contains("Mac");
    FingerNative.loadLib("id3Finger");
  }

  private static boolean windows;
  private static boolean macos;
  private static String libPath = null;
}
