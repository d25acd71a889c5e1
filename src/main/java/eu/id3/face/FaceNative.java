package eu.id3.face;

public class FaceNative {
    private static String libPath = null;
    private static boolean windows = false;
    private static boolean macos = false;

    private static void loadLib(String name) {
        if (libPath == null) {
            // Without a path, System.loadLibrary searches java.library.path and applies the
            // platform's library name mapping.
            System.loadLibrary(name);
        } else {
            if (windows) {
                // With a path, the file name is concatenated as is. libPath must end with a
                // separator, and no "lib" prefix is added; for example, "/opt/id3/" loads
                // "/opt/id3/id3Face.so".
                System.load(libPath + name + ".dll");
            } else if (macos) {
                System.load(libPath + name + ".dylib");
            } else {
                System.load(libPath + name + ".so");
            }
        }
    }
    
    /** Set path containing every needed native library. It must be set BEFORE the native library is loaded. */
    public static void setPath(String path) {
        // Affects only loads that have not happened yet.
        libPath = path;
    }
    
    /** Get path containing every needed native library. */
    public static String getPath() {
        return libPath;
    }

    /** Load the id3Face native library. */
    public static void loadLibraries() {        
        // The OS flags must be set before loadLib reads them. An OS name containing neither
        // "Windows" nor "Mac" gets the .so suffix.
        String os = System.getProperty("os.name");
        windows = os.contains("Windows");
        macos = os.contains("Mac");
        
        loadLib("id3Face");        
    }
}
