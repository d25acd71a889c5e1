/*
 * Loads the native library that every wrapper's static initializer requests, either by name or
 * from a directory set with setPath.
 */
package eu.id3.image;

public class ImageNative {

	private static String libPath;
	private static boolean windows;

	private static void loadLib(String libName) {
		if (libPath == null) {
			System.loadLibrary(libName);
		} else {
			if (windows) {
				// libPath is joined directly to the name, so it must end with a path separator.
				System.load(libPath + libName +".dll");
			} else {
				System.load(libPath + libName + ".so");
			}
		}
	}

	public static void setPath(String path) {
		libPath = path;
	}

	public static String getPath() {
		return libPath;
	}

	public static void loadLibraries() {
		windows = System.getProperty("os.name").contains("Windows");
		loadLib("id3Image");
    }

}
