/*
 * Exposes native license operations as static methods, turning each integer status that differs
 * from FaceError.SUCCESS into a FaceException carrying that code. Some methods only check the
 * status. Some read one int through a one-element array. Others have the native side fill a byte
 * array whose capacity goes in through sizePtr and whose written or required length comes back
 * through it. The static initializer loads the id3Face library when the class is initialized, so
 * FaceNative.setPath must be called before any member here is first used.
 */
package eu.id3.face;

import java.nio.charset.Charset;
import java.util.Arrays;

public class FaceLicense {

    public static void activate(String param, String param1, String param2, String param3,
            String param4, String param5) throws FaceException {

        

        // The six strings are passed straight to the native call with no Java-side checks, so how
        // null or empty values are handled shows only in the returned status.
        int ret = nActivate(param, param1, param2, param3, param4, param5);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

    }

    public static void activateActivationKey(String param, String param1, String param2,
            String param3) throws FaceException {

        

        // Same status-only pattern as activate, with four strings passed through unchanged.
        int ret = nActivateActivationKey(param, param1, param2, param3);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

    }

    public static byte[] activateActivationKeyBuffer(String param, String param1, String param2)
            throws FaceException {

        

        // 2048 bytes is only the first capacity; size, the array length and sizePtr[0] must start
        // equal, because sizePtr tells the native side how much room it has.
        byte[] bufferPtr = new byte[2048];
        int size = 2048;
        int[] sizePtr = { size };
        // On return sizePtr[0] holds either the number of bytes written or, on
        // INSUFFICIENT_BUFFER, the length the native side needs.
        int ret = nActivateActivationKeyBuffer(param, param1, param2, bufferPtr, sizePtr);
        if (ret == FaceError.SUCCESS.getValue()) {
            // A first-try success trims the array to the reported length: a reported 300 bytes
            // gives a 300-byte copy, not the full 2048.
            return Arrays.copyOf(bufferPtr, sizePtr[0]);
        }
        // On INSUFFICIENT_BUFFER, a reported need of, for example, 5000 leads to a new 5000-byte
        // array and exactly one retry. Any other failure code skips the retry and reaches the
        // throw below.
        if (ret == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            bufferPtr = new byte[sizePtr[0]];
            ret = nActivateActivationKeyBuffer(param, param1, param2, bufferPtr, sizePtr);

        }

        // This single check covers both a failed retry and a first-call failure other than
        // INSUFFICIENT_BUFFER.
        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        // Reached only after a successful retry, which returns the whole array sized from the
        // reported need without a second trim against sizePtr[0].
        return bufferPtr;

    }

    public static byte[] activateBuffer(String param, String param1, String param2, String param3,
            String param4) throws FaceException {

        

        // Same grow-once-and-retry scheme as activateActivationKeyBuffer, with the five strings
        // passed unchanged on both native calls.
        byte[] bufferPtr = new byte[2048];
        int size = 2048;
        int[] sizePtr = { size };
        int ret = nActivateBuffer(param, param1, param2, param3, param4, bufferPtr, sizePtr);
        if (ret == FaceError.SUCCESS.getValue()) {
            return Arrays.copyOf(bufferPtr, sizePtr[0]);
        }
        if (ret == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            bufferPtr = new byte[sizePtr[0]];
            ret = nActivateBuffer(param, param1, param2, param3, param4, bufferPtr, sizePtr);

        }

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return bufferPtr;

    }

    public static void activateSerialKey(String param, String param1, String param2, String param3)
            throws FaceException {

        

        // Status-only wrapper; the four strings are forwarded as given.
        int ret = nActivateSerialKey(param, param1, param2, param3);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

    }

    public static byte[] activateSerialKeyBuffer(String param, String param1, String param2)
            throws FaceException {

        

        // Follows the same 2048-byte first attempt, trim on success, single retry on
        // INSUFFICIENT_BUFFER, and throw on any other outcome.
        byte[] bufferPtr = new byte[2048];
        int size = 2048;
        int[] sizePtr = { size };
        int ret = nActivateSerialKeyBuffer(param, param1, param2, bufferPtr, sizePtr);
        if (ret == FaceError.SUCCESS.getValue()) {
            return Arrays.copyOf(bufferPtr, sizePtr[0]);
        }
        if (ret == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            bufferPtr = new byte[sizePtr[0]];
            ret = nActivateSerialKeyBuffer(param, param1, param2, bufferPtr, sizePtr);

        }

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return bufferPtr;

    }

    public static void checkLicense(String param) throws FaceException {

        

        // The only outcome is success or a FaceException; nothing is returned or cached on the
        // Java side.
        int ret = nCheckLicense(param);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

    }

    public static void checkLicenseBuffer(byte[] param) throws FaceException {

        

        // The byte array is handed over as is, with no length or null check in Java.
        int ret = nCheckLicenseBuffer(param);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

    }

    public static byte[] checkLicenseBufferWithCard(byte[] param) throws FaceException {

        

        // Starts with 16 bytes rather than 2048; the trim-on-success and single retry on
        // INSUFFICIENT_BUFFER work as in the 2048-byte methods.
        byte[] bufferPtr = new byte[16];
        int size = 16;
        int[] sizePtr = { size };
        int ret = nCheckLicenseBufferWithCard(param, bufferPtr, sizePtr);
        if (ret == FaceError.SUCCESS.getValue()) {
            return Arrays.copyOf(bufferPtr, sizePtr[0]);
        }
        if (ret == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            bufferPtr = new byte[sizePtr[0]];
            ret = nCheckLicenseBufferWithCard(param, bufferPtr, sizePtr);

        }

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return bufferPtr;

    }

    public static byte[] checkLicenseWithCard(String param) throws FaceException {

        

        // Same 16-byte first attempt and retry as checkLicenseBufferWithCard, but the input is a
        // String instead of a byte array.
        byte[] bufferPtr = new byte[16];
        int size = 16;
        int[] sizePtr = { size };
        int ret = nCheckLicenseWithCard(param, bufferPtr, sizePtr);
        if (ret == FaceError.SUCCESS.getValue()) {
            return Arrays.copyOf(bufferPtr, sizePtr[0]);
        }
        if (ret == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            bufferPtr = new byte[sizePtr[0]];
            ret = nCheckLicenseWithCard(param, bufferPtr, sizePtr);

        }

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return bufferPtr;

    }

    public static void checkModule(String param) throws FaceException {

        

        int ret = nCheckModule(param);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

    }

    public static void finalizeCheckLicenseWithCard(byte[] param) throws FaceException {

        

        // Passes the bytes through and only checks the status.
        int ret = nFinalizeCheckLicenseWithCard(param);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

    }

    public static String getExpiryDate() throws FaceException {

        

        // Unlike the byte-array methods, the string getters do not return early on success. Both
        // the first call and the retry meet the one status check below.
        byte[] date = new byte[256];
        int size = 256;
        int[] sizePtr = { size };
        int ret = nGetExpiryDate(date, sizePtr);
        if (ret == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            date = new byte[sizePtr[0]];
            ret = nGetExpiryDate(date, sizePtr);

        }

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        // Only the first sizePtr[0] bytes are decoded, with the platform default charset. For
        // example, a 256-byte array with a reported size of 10 yields a string built from 10
        // bytes, and machines with different default encodings can decode the same bytes
        // differently.
        return new String(date, 0, sizePtr[0], Charset.defaultCharset());

    }

    public static String getExternalDriveHardwareCode(LicenseHardwareCodeType type, String param)
            throws FaceException {

        

        byte[] code = new byte[256];
        int size = 256;
        int[] sizePtr = { size };
        // type is turned into its integer with getValue before the call, so a null type throws
        // NullPointerException before any native code runs. The extra string is forwarded on both
        // attempts.
        int ret = nGetExternalDriveHardwareCode(type.getValue(), code, sizePtr, param);
        if (ret == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            code = new byte[sizePtr[0]];
            ret = nGetExternalDriveHardwareCode(type.getValue(), code, sizePtr, param);

        }

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return new String(code, 0, sizePtr[0], Charset.defaultCharset());

    }

    public static String getHostHardwareCode(LicenseHardwareCodeType type) throws FaceException {

        

        byte[] code = new byte[256];
        int size = 256;
        int[] sizePtr = { size };
        // Same 256-byte first attempt and single retry as getExternalDriveHardwareCode, without
        // the extra string argument.
        int ret = nGetHostHardwareCode(type.getValue(), code, sizePtr);
        if (ret == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            code = new byte[sizePtr[0]];
            ret = nGetHostHardwareCode(type.getValue(), code, sizePtr);

        }

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return new String(code, 0, sizePtr[0], Charset.defaultCharset());

    }

    public static String getLicenseFileHardwareCode() throws FaceException {

        

        byte[] code = new byte[256];
        int size = 256;
        int[] sizePtr = { size };
        // Same 256-byte read, resize on INSUFFICIENT_BUFFER and default-charset decode as the
        // other string getters.
        int ret = nGetLicenseFileHardwareCode(code, sizePtr);
        if (ret == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            code = new byte[sizePtr[0]];
            ret = nGetLicenseFileHardwareCode(code, sizePtr);

        }

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return new String(code, 0, sizePtr[0], Charset.defaultCharset());

    }

    public static String getLicenseFileSerial() throws FaceException {

        

        byte[] strSerial = new byte[256];
        int size = 256;
        int[] sizePtr = { size };
        // Same resize-and-retry string read; the decoded length comes from sizePtr[0], not from
        // the array length.
        int ret = nGetLicenseFileSerial(strSerial, sizePtr);
        if (ret == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            strSerial = new byte[sizePtr[0]];
            ret = nGetLicenseFileSerial(strSerial, sizePtr);

        }

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return new String(strSerial, 0, sizePtr[0], Charset.defaultCharset());

    }

    public static String getLicenseName() throws FaceException {

        

        byte[] name = new byte[256];
        int size = 256;
        int[] sizePtr = { size };
        int ret = nGetLicenseName(name, sizePtr);
        if (ret == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            name = new byte[sizePtr[0]];
            ret = nGetLicenseName(name, sizePtr);

        }

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return new String(name, 0, sizePtr[0], Charset.defaultCharset());

    }

    public static String getLicenseOwner() throws FaceException {

        

        byte[] owner = new byte[256];
        int size = 256;
        int[] sizePtr = { size };
        int ret = nGetLicenseOwner(owner, sizePtr);
        if (ret == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            owner = new byte[sizePtr[0]];
            ret = nGetLicenseOwner(owner, sizePtr);

        }

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return new String(owner, 0, sizePtr[0], Charset.defaultCharset());

    }

    public static String getLicensePath() throws FaceException {

        

        byte[] path = new byte[256];
        int size = 256;
        int[] sizePtr = { size };
        int ret = nGetLicensePath(path, sizePtr);
        if (ret == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            path = new byte[sizePtr[0]];
            ret = nGetLicensePath(path, sizePtr);

        }

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return new String(path, 0, sizePtr[0], Charset.defaultCharset());

    }

    public static LicenseType getLicenseType() throws FaceException {

        

        // The one-element array lets the native call write the type code. It is read only after
        // the status check passes.
        int[] type = new int[1];
        int ret = nGetLicenseType(type);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        // The conversion of the int to a LicenseType is left entirely to LicenseType.fromValue.
        return LicenseType.fromValue(type[0]);
    }

    public static int getModuleCount() throws FaceException {

        

        // Starts at 0 and is returned only after a successful native call, so the caller never
        // sees the untouched default.
        int[] pResult = new int[1];
        int ret = nGetModuleCount(pResult);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return pResult[0];
    }

    public static String getModuleName(int param) throws FaceException {

        

        byte[] name = new byte[256];
        int size = 256;
        int[] sizePtr = { size };
        // param is passed as the int argument on both attempts.
        int ret = nGetModuleName(param, name, sizePtr);
        if (ret == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            name = new byte[sizePtr[0]];
            ret = nGetModuleName(param, name, sizePtr);

        }

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return new String(name, 0, sizePtr[0], Charset.defaultCharset());

    }

    public static int getModuleValue(String param) throws FaceException {

        

        int[] value = new int[1];
        // The name string goes in and the int result comes back through value[0], which is read
        // only after success.
        int ret = nGetModuleValue(param, value);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return value[0];
    }

    public static String getProductReference() throws FaceException {

        

        byte[] reference = new byte[256];
        int size = 256;
        int[] sizePtr = { size };
        int ret = nGetProductReference(reference, sizePtr);
        if (ret == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            reference = new byte[sizePtr[0]];
            ret = nGetProductReference(reference, sizePtr);

        }

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return new String(reference, 0, sizePtr[0], Charset.defaultCharset());

    }

    public static int getRemainingDays() throws FaceException {

        

        // The value is returned exactly as the native side wrote it, with no range check in Java.
        int[] remainingDays = new int[1];
        int ret = nGetRemainingDays(remainingDays);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return remainingDays[0];
    }

    public static void reactivate(String param, String param1, String param2)
            throws FaceException {

        

        // Status-only wrapper over three forwarded strings.
        int ret = nReactivate(param, param1, param2);

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

    }

    public static byte[] reactivateBuffer(String param, String param1) throws FaceException {

        

        // Same 2048-byte attempt, trim on first-try success and single retry as the other
        // activation buffer methods, here with two input strings.
        byte[] bufferPtr = new byte[2048];
        int size = 2048;
        int[] sizePtr = { size };
        int ret = nReactivateBuffer(param, param1, bufferPtr, sizePtr);
        if (ret == FaceError.SUCCESS.getValue()) {
            return Arrays.copyOf(bufferPtr, sizePtr[0]);
        }
        if (ret == FaceError.INSUFFICIENT_BUFFER.getValue()) {
            bufferPtr = new byte[sizePtr[0]];
            ret = nReactivateBuffer(param, param1, bufferPtr, sizePtr);

        }

        if (ret != FaceError.SUCCESS.getValue()) {
            throw new FaceException(ret);
        }

        return bufferPtr;

    }

    /**
     * Every native method returns a status code that is compared with FaceError values. Outputs
     * come back through array parameters because Java cannot pass a primitive by reference.
     */
    static native int nActivate(String param, String param1, String param2, String param3,
            String param4, String param5);

    static native int nActivateActivationKey(String param, String param1, String param2,
            String param3);

    static native int nActivateActivationKeyBuffer(String param, String param1, String param2,
            byte[] bufferPtr, int[] sizePtr);

    static native int nActivateBuffer(String param, String param1, String param2, String param3,
            String param4, byte[] bufferPtr, int[] sizePtr);

    static native int nActivateSerialKey(String param, String param1, String param2, String param3);

    static native int nActivateSerialKeyBuffer(String param, String param1, String param2,
            byte[] bufferPtr, int[] sizePtr);

    static native int nCheckLicense(String param);

    static native int nCheckLicenseBuffer(byte[] param);

    static native int nCheckLicenseBufferWithCard(byte[] param, byte[] bufferPtr, int[] sizePtr);

    static native int nCheckLicenseWithCard(String param, byte[] bufferPtr, int[] sizePtr);

    static native int nCheckModule(String param);

    static native int nFinalizeCheckLicenseWithCard(byte[] param);

    static native int nGetExpiryDate(byte[] date, int[] sizePtr);

    static native int nGetExternalDriveHardwareCode(int type, byte[] code, int[] sizePtr,
            String param);

    static native int nGetHostHardwareCode(int type, byte[] code, int[] sizePtr);

    static native int nGetLicenseFileHardwareCode(byte[] code, int[] sizePtr);

    static native int nGetLicenseFileSerial(byte[] strSerial, int[] sizePtr);

    static native int nGetLicenseName(byte[] name, int[] sizePtr);

    static native int nGetLicenseOwner(byte[] owner, int[] sizePtr);

    static native int nGetLicensePath(byte[] path, int[] sizePtr);

    static native int nGetLicenseType(int[] type);

    static native int nGetModuleCount(int[] pResult);

    static native int nGetModuleName(int param, byte[] name, int[] sizePtr);

    static native int nGetModuleValue(String param, int[] value);

    static native int nGetProductReference(byte[] reference, int[] sizePtr);

    static native int nGetRemainingDays(int[] remainingDays);

    static native int nReactivate(String param, String param1, String param2);

    static native int nReactivateBuffer(String param, String param1, byte[] bufferPtr, int[] sizePtr);

    static {
        // Runs once, when the class is initialized, so the library is loaded before any static
        // method here can reach a native call.
        FaceNative.loadLibraries();
    }
}
