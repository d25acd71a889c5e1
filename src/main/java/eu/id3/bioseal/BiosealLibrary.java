/*
 * Static entry points for library-wide queries: a version string, a structured LibVersion filled
 * in by native code, and a license check that throws BiosealException unless the native side
 * returns SUCCESS.
 */
package eu.id3.bioseal;

import java.nio.charset.StandardCharsets;

public class BiosealLibrary {
    static {
        BiosealNative.loadLibraries();
    }

    public static String getVersion() throws BiosealException {
        // The first try uses an 8-byte buffer. If the native side answers INSUFFICIENT_BUFFER, it
        // has put the needed size in len[0], so a reported 12 leads to a second call with a
        // 12-byte buffer.
        byte[] buf = new byte[8];
        int[] len = new int[1];
        len[0] = 8;
        int err = nGetVersion(buf, len);
        if(err == BiosealError.INSUFFICIENT_BUFFER.getValue()) {
            buf = new byte[len[0]];
            err = nGetVersion(buf, len);
        }
        if(err != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(err);
        }
        // Only len[0] bytes are decoded, as UTF-8.
        return new String(buf, 0, len[0], StandardCharsets.UTF_8);
    }

    public static LibVersion getVersionEx() throws BiosealException {
        LibVersion result = new LibVersion();
        int err = nGetVersionEx(result);
        if(err != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(err);
        }
        return result;
    }

    public static void checkLicense(String licenseInformation) throws BiosealException {
        int err = nCheckLicense(licenseInformation);
        if(err != BiosealError.SUCCESS.getValue()) {
            throw new BiosealException(err);
        }
    }

    static native int nCheckLicense(String licenseInformation);
    static native int nGetVersion(byte[] buf, int[] len);
    static native int nGetVersionEx(LibVersion version);
}
