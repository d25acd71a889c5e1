/*
 * Loads the id3Bioseal native library, either by name through the JVM library path or from a
 * directory set with setPath.
 */
package eu.id3.bioseal;

public class BiosealNative {
    private static boolean windows;
    private static boolean macos;
    private static String libPath;

    private static void loadLib(String lib) {
        if(libPath == null) {
            // Normal lib load
            System.loadLibrary(lib);
        } else if(windows) {
            // libPath is joined to the file name with no separator, so it must end with one:
            // "lib/" gives "lib/id3Bioseal.dll".
            System.load(libPath + lib + ".dll");
        } else if(macos) {
            System.load(libPath + lib + ".dylib");
        } else {
            System.load(libPath + lib + ".so");
        }
    }

    /**
     * Takes effect only if called before the first class whose static initializer calls
     * loadLibraries.
     */
    public static void setPath(String libPath) {
        BiosealNative.libPath = libPath;
    }

    public static String getPath() {
        return libPath;
    }

    public static void loadLibraries() {
        String os = System.getProperty("os.name");
        windows = os.contains("Windows");
        macos = os.contains("Mac");
        loadLib("id3Bioseal");
    }
}
