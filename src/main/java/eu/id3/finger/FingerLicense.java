package eu.id3.finger;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Static entry points to the native licensing functions. Each one turns any code other than
 * FingerError.SUCCESS into a FingerException carrying that code. Output comes back through array
 * arguments.
 */
public class FingerLicense
{
    /**
     * Has no effect, since every member of this class is static.
     */
    public FingerLicense()
    {
    }
    
    /**
     * All six strings go to the native call as given. Nothing is returned, and failure is reported
     * only through the exception.
     */
    public static void activate(String product, String activationKey, String company, String email, String activationCode, String licensePath) throws FingerException
    {
        int err = nActivate(product, activationKey, company, email, activationCode, licensePath);
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }
    }
    
    public static void activateActivationKey(String product, String activationKey, String company, String email) throws FingerException
    {
        int err = nActivateActivationKey(product, activationKey, company, email);
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }
    }
    
    /**
     * Returns the activation result as bytes in memory instead of taking a license path. Same
     * two-call sizing as the other buffer methods.
     */
    public static byte[] activateActivationKeyBuffer(String product, String activationKey, String company) throws FingerException
    {
        int err;

        // Try with an initial buffer length
        byte[] buffer = new byte[2048];
        // One-element array because Java passes int by value. The native call reads it as the
        // capacity and writes back the bytes used, or the size needed on INSUFFICIENT_BUFFER.
        int[] length = { buffer.length };
        err = nActivateActivationKeyBuffer(product, activationKey, company, buffer, length);

        if (err == FingerError.SUCCESS.getValue())
        {
            // Success and the buffer is first filled by the native call and then resized in order to be as small as possible
            return Arrays.copyOf(buffer, length[0]);
        }

        if (err == FingerError.INSUFFICIENT_BUFFER.getValue())
        {
            // Failure because the buffer is too small
            // Try again with the size returned by the native call
            buffer = new byte[length[0]];
            // Only one retry is made. A second INSUFFICIENT_BUFFER, or any other code from this
            // call, falls through to the throw below.
            err = nActivateActivationKeyBuffer(product, activationKey, company, buffer, length);
        }

        // Reached by any first-call error other than INSUFFICIENT_BUFFER, and by any error from
        // the retry.
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }

        // Success and the exact data have been read
        return buffer;
    }
    
    public static byte[] activateBuffer(String product, String activationKey, String company, String email, String activationCode) throws FingerException
    {
        int err;

        // Try with an initial buffer length
        byte[] buffer = new byte[2048];
        int[] length = { buffer.length };
        err = nActivateBuffer(product, activationKey, company, email, activationCode, buffer, length);

        if (err == FingerError.SUCCESS.getValue())
        {
            // Success and the buffer is first filled by the native call and then resized in order to be as small as possible
            return Arrays.copyOf(buffer, length[0]);
        }

        if (err == FingerError.INSUFFICIENT_BUFFER.getValue())
        {
            // Failure because the buffer is too small
            // Try again with the size returned by the native call
            buffer = new byte[length[0]];
            err = nActivateBuffer(product, activationKey, company, email, activationCode, buffer, length);
        }

        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }

        // Success and the exact data have been read
        return buffer;
    }
    
    public static void activateSerialKey(String product, String activationKey, String company, String email) throws FingerException
    {
        int err = nActivateSerialKey(product, activationKey, company, email);
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }
    }
    
    public static byte[] activateSerialKeyBuffer(String product, String activationKey, String company) throws FingerException
    {
        int err;

        // Try with an initial buffer length
        byte[] buffer = new byte[2048];
        int[] length = { buffer.length };
        err = nActivateSerialKeyBuffer(product, activationKey, company, buffer, length);

        if (err == FingerError.SUCCESS.getValue())
        {
            // Success and the buffer is first filled by the native call and then resized in order to be as small as possible
            return Arrays.copyOf(buffer, length[0]);
        }

        if (err == FingerError.INSUFFICIENT_BUFFER.getValue())
        {
            // Failure because the buffer is too small
            // Try again with the size returned by the native call
            buffer = new byte[length[0]];
            err = nActivateSerialKeyBuffer(product, activationKey, company, buffer, length);
        }

        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }

        // Success and the exact data have been read
        return buffer;
    }

    public static void checkLicense(String licensePath) throws FingerException
    {
        int err = nCheckLicense(licensePath);
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }
    }
    
    /**
     * Checks license data held in memory; its outcome is reported only through the exception.
     */
    public static void checkLicenseBuffer(byte[] licenceBytes) throws FingerException
    {
        int err = nCheckLicenseBuffer(licenceBytes);
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }
    }
    
    public static byte[] checkLicenseBufferWithCard(byte[] licenseData) throws FingerException
    {
        int err;

        // Try with an initial buffer length
        byte[] buffer = new byte[16];
        int[] length = { buffer.length };
        err = nCheckLicenseBufferWithCard(licenseData, buffer, length);

        if (err == FingerError.SUCCESS.getValue())
        {
            // Success and the buffer is first filled by the native call and then resized in order to be as small as possible
            return Arrays.copyOf(buffer, length[0]);
        }

        if (err == FingerError.INSUFFICIENT_BUFFER.getValue())
        {
            // Failure because the buffer is too small
            // Try again with the size returned by the native call
            buffer = new byte[length[0]];
            err = nCheckLicenseBufferWithCard(licenseData, buffer, length);
        }

        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }

        // Success and the exact data have been read
        return buffer;
    }
    
    /**
     * Returns bytes sized by the native call, using the same 16-byte start and single retry as
     * checkLicenseBufferWithCard.
     */
    public static byte[] checkLicenseWithCard(String licensePath) throws FingerException
    {
        int err;

        // Try with an initial buffer length
        byte[] buffer = new byte[16];
        int[] length = { buffer.length };
        err = nCheckLicenseWithCard(licensePath, buffer, length);

        if (err == FingerError.SUCCESS.getValue())
        {
            // Success and the buffer is first filled by the native call and then resized in order to be as small as possible
            return Arrays.copyOf(buffer, length[0]);
        }

        if (err == FingerError.INSUFFICIENT_BUFFER.getValue())
        {
            // Failure because the buffer is too small
            // Try again with the size returned by the native call
            buffer = new byte[length[0]];
            err = nCheckLicenseWithCard(licensePath, buffer, length);
        }

        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }

        // Success and the exact data have been read
        return buffer;
    }
    
    public static void checkModule(String moduleID) throws FingerException
    {
        int err = nCheckModule(moduleID);
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }
    }
    
    /**
     * Passes the bytes as given; any non-success code becomes a FingerException.
     */
    public static void finalizeCheckLicenseWithCard(byte[] licenseBytes) throws FingerException
    {
        int err = nFinalizeCheckLicenseWithCard(licenseBytes);
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }
    }
    
    public static String getExpiryDate() throws FingerException
    {
        int err;

        // Try with an initial buffer length
        byte[] buffer = new byte[256];
        int[] length = { buffer.length };
        err = nGetExpiryDate(buffer, length);

        if (err == FingerError.SUCCESS.getValue())
        {
            // Success and the string is returned
            return new String(buffer, 0, length[0], Charset.defaultCharset());
        }

        if (err == FingerError.INSUFFICIENT_BUFFER.getValue())
        {
            // Failure because the buffer is too small
            // Try again with the size returned by the native call
            buffer = new byte[length[0]];
            err = nGetExpiryDate(buffer, length);
        }

        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }

        // Success and the exact data have been read
        return new String(buffer, 0, length[0], Charset.defaultCharset());
    }
    
    public static String getExternalDriveHardwareCode(LicenseHardwareCodeType codeType, String optionalExternalDriveIfNotHostAppPath) throws FingerException
    {
        int err;

        // Try with an initial buffer length
        byte[] buffer = new byte[256];
        int[] length = { buffer.length };
        // codeType.getValue() is evaluated before the native call, so a null codeType throws
        // NullPointerException here. The drive path is passed through unchanged.
        err = nGetExternalDriveHardwareCode(codeType.getValue(), buffer, length, optionalExternalDriveIfNotHostAppPath);

        if (err == FingerError.SUCCESS.getValue())
        {
            // Success and the string is returned
            return new String(buffer, 0, length[0], Charset.defaultCharset());
        }

        if (err == FingerError.INSUFFICIENT_BUFFER.getValue())
        {
            // Failure because the buffer is too small
            // Try again with the size returned by the native call
            buffer = new byte[length[0]];
            err = nGetExternalDriveHardwareCode(codeType.getValue(), buffer, length, optionalExternalDriveIfNotHostAppPath);
        }

        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }

        // Success and the exact data have been read
        return new String(buffer, 0, length[0], Charset.defaultCharset());
    }
    
    public static String getHostHardwareCode(LicenseHardwareCodeType codeType) throws FingerException
    {
        int err;

        // Try with an initial buffer length
        byte[] buffer = new byte[256];
        int[] length = { buffer.length };
        err = nGetHostHardwareCode(codeType.getValue(), buffer, length);

        if (err == FingerError.SUCCESS.getValue())
        {
            // Success and the string is returned
            return new String(buffer, 0, length[0], Charset.defaultCharset());
        }

        if (err == FingerError.INSUFFICIENT_BUFFER.getValue())
        {
            // Failure because the buffer is too small
            // Try again with the size returned by the native call
            buffer = new byte[length[0]];
            err = nGetHostHardwareCode(codeType.getValue(), buffer, length);
        }

        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }

        // Success and the exact data have been read
        return new String(buffer, 0, length[0], Charset.defaultCharset());
    }
    
    public static String getLicenseFileHardwareCode() throws FingerException
    {
        int err;

        // Try with an initial buffer length
        byte[] buffer = new byte[256];
        int[] length = { buffer.length };
        err = nGetLicenseFileHardwareCode(buffer, length);

        if (err == FingerError.SUCCESS.getValue())
        {
            // Success and the string is returned
            return new String(buffer, 0, length[0], Charset.defaultCharset());
        }

        if (err == FingerError.INSUFFICIENT_BUFFER.getValue())
        {
            // Failure because the buffer is too small
            // Try again with the size returned by the native call
            buffer = new byte[length[0]];
            err = nGetLicenseFileHardwareCode(buffer, length);
        }

        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }

        // Success and the exact data have been read
        return new String(buffer, 0, length[0], Charset.defaultCharset());
    }
    
    public static String getLicenseFileSerial() throws FingerException
    {
        int err;

        // Try with an initial buffer length
        byte[] buffer = new byte[256];
        int[] length = { buffer.length };
        err = nGetLicenseFileSerial(buffer, length);

        if (err == FingerError.SUCCESS.getValue())
        {
            // Success and the string is returned
            return new String(buffer, 0, length[0], Charset.defaultCharset());
        }

        if (err == FingerError.INSUFFICIENT_BUFFER.getValue())
        {
            // Failure because the buffer is too small
            // Try again with the size returned by the native call
            buffer = new byte[length[0]];
            err = nGetLicenseFileSerial(buffer, length);
        }

        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }

        // Success and the exact data have been read
        return new String(buffer, 0, length[0], Charset.defaultCharset());
    }
    
    public static String getLicenseName() throws FingerException
    {
        int err;

        // Try with an initial buffer length
        byte[] buffer = new byte[256];
        int[] length = { buffer.length };
        err = nGetLicenseName(buffer, length);

        if (err == FingerError.SUCCESS.getValue())
        {
            // Success and the string is returned
            return new String(buffer, 0, length[0], Charset.defaultCharset());
        }

        if (err == FingerError.INSUFFICIENT_BUFFER.getValue())
        {
            // Failure because the buffer is too small
            // Try again with the size returned by the native call
            buffer = new byte[length[0]];
            err = nGetLicenseName(buffer, length);
        }

        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }

        // Success and the exact data have been read
        return new String(buffer, 0, length[0], Charset.defaultCharset());
    }
    
    public static String getLicenseOwner() throws FingerException
    {
        int err;

        // Try with an initial buffer length
        byte[] buffer = new byte[256];
        int[] length = { buffer.length };
        err = nGetLicenseOwner(buffer, length);

        if (err == FingerError.SUCCESS.getValue())
        {
            // Success and the string is returned
            return new String(buffer, 0, length[0], Charset.defaultCharset());
        }

        if (err == FingerError.INSUFFICIENT_BUFFER.getValue())
        {
            // Failure because the buffer is too small
            // Try again with the size returned by the native call
            buffer = new byte[length[0]];
            err = nGetLicenseOwner(buffer, length);
        }

        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }

        // Success and the exact data have been read
        return new String(buffer, 0, length[0], Charset.defaultCharset());
    }
    
    public static String getLicensePath() throws FingerException
    {
        int err;

        // Try with an initial buffer length
        byte[] buffer = new byte[256];
        int[] length = { buffer.length };
        err = nGetLicensePath(buffer, length);

        if (err == FingerError.SUCCESS.getValue())
        {
            // Success and the string is returned
            return new String(buffer, 0, length[0], Charset.defaultCharset());
        }

        if (err == FingerError.INSUFFICIENT_BUFFER.getValue())
        {
            // Failure because the buffer is too small
            // Try again with the size returned by the native call
            buffer = new byte[length[0]];
            err = nGetLicensePath(buffer, length);
        }

        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }

        // Success and the exact data have been read
        return new String(buffer, 0, length[0], Charset.defaultCharset());
    }
    
    public static LicenseType getLicenseType() throws FingerException
    {
        int[] licType = { 0 };
        
        int err = nGetLicenseType(licType);
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }
        
        // The raw int is mapped by LicenseType.fromValue, whose handling of unrecognised values
        // lives in that type.
        LicenseType type = LicenseType.fromValue(licType[0]);
        
        return type;
    }
    
    public static int getModuleCount() throws FingerException
    {
        int[] moduleCount = { 0 };
        
        int err = nGetModuleCount(moduleCount);
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }
        
        return moduleCount[0];
    }
    
    /**
     * index is passed through unchecked, so any rejection comes back as an error code and is
     * thrown.
     */
    public static String getModuleName(int index) throws FingerException
    {
        int err;
        
        // Try with an initial buffer length
        byte[] buffer = new byte[256];
        int[] length = { buffer.length };
        err = nGetModuleName(index, buffer, length);

        if (err == FingerError.SUCCESS.getValue())
        {
            // Success and the string is returned
            return new String(buffer, 0, length[0], Charset.defaultCharset());
        }
        
        if (err == FingerError.INSUFFICIENT_BUFFER.getValue())
        {
            // Failure because the buffer is too small
            // Try again with the size returned by the native call
            buffer = new byte[length[0]];
            err = nGetModuleName(index, buffer, length);
        }

        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }

        // Success and the exact data have been read
        return new String(buffer, 0, length[0], Charset.defaultCharset());
    }
    
    public static int getModuleValue(String modulePath) throws FingerException
    {
        int[] modVal = { 0 };
        
        int err = nGetModuleValue(modulePath, modVal);
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }

        return modVal[0];
    }
    
    public static String getProductReference() throws FingerException
    {
        int err;

        // Try with an initial buffer length
        byte[] buffer = new byte[256];
        int[] length = { buffer.length };
        err = nGetProductReference(buffer, length);

        if (err == FingerError.SUCCESS.getValue())
        {
            // Success and the string is returned
            return new String(buffer, 0, length[0], Charset.defaultCharset());
        }

        if (err == FingerError.INSUFFICIENT_BUFFER.getValue())
        {
            // Failure because the buffer is too small
            // Try again with the size returned by the native call
            buffer = new byte[length[0]];
            err = nGetProductReference(buffer, length);
        }

        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }

        // Success and the exact data have been read
        return new String(buffer, 0, length[0], Charset.defaultCharset());
    }
    
    /**
     * Returned exactly as the native call wrote it, with no conversion.
     */
    public static int getRemainingDays() throws FingerException
    {
        int[] remDays = { 0 };
        
        int err = nGetRemainingDays(remDays);
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }
        
        return remDays[0];
    }
    
    /**
     * All three strings go to the native call as given. The updated state is not returned here,
     * unlike reactivateBuffer.
     */
    public static void reactivate(String oldActivationKey, String newActivationKey, String epochHostHardwareCode) throws FingerException
    {
        int err = nReactivate(oldActivationKey, newActivationKey, epochHostHardwareCode);
        
        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }
    }
    
    public static byte[] reactivateBuffer(String oldActivationKey, String newActivationKey) throws FingerException
    {
        int err;

        // Try with an initial buffer length
        byte[] buffer = new byte[2048];
        int[] length = { buffer.length };
        err = nReactivateBuffer(oldActivationKey, newActivationKey, buffer, length);

        if (err == FingerError.SUCCESS.getValue())
        {
            // Success and the buffer is first filled by the native call and then resized in order to be as small as possible
            return Arrays.copyOf(buffer, length[0]);
        }

        if (err == FingerError.INSUFFICIENT_BUFFER.getValue())
        {
            // Failure because the buffer is too small
            // Try again with the size returned by the native call
            buffer = new byte[length[0]];
            err = nReactivateBuffer(oldActivationKey, newActivationKey, buffer, length);
        }

        if (err != FingerError.SUCCESS.getValue())
        {
            throw new FingerException(err);
        }

        // Success and the exact data have been read
        return buffer;
    }
    
    /**
     * Native entry points. Each returns an error code and writes its outputs into the arrays
     * passed in, so callers must supply arrays of at least one element.
     */
    native static int nActivate(String product, String activationKey, String company, String email, String activationCode, String licensePath);
    
    native static int nActivateActivationKey(String product, String activationKey, String company, String email);
    
    native static int nActivateActivationKeyBuffer(String product, String activationKey, String company, byte[] buffer, int[] bufferLength);
    
    native static int nActivateBuffer(String product, String activationKey, String company, String email, String activationCode, byte[] buffer, int[] bufferLength);
    
    native static int nActivateSerialKey(String product, String activationKey, String company, String email);
    
    native static int nActivateSerialKeyBuffer(String product, String activationKey, String company, byte[] buffer, int[] bufferLength);
    
    native static int nCheckLicense(String licensePath);
    
    native static int nCheckLicenseBuffer(byte[] licenseBytes);
    
    native static int nCheckLicenseBufferWithCard(byte[] licenseBytes, byte[] buffer, int[] bufferLength);
    
    native static int nCheckLicenseWithCard(String licensePath, byte[] buffer, int[] bufferLength);
    
    native static int nCheckModule(String moduleID);
    
    native static int nFinalizeCheckLicenseWithCard(byte[] licenseBytes);
    
    native static int nGetExpiryDate(byte[] buffer, int[] bufferLength);
    
    native static int nGetExternalDriveHardwareCode(int type, byte[] buffer, int[] bufferLength, String externalDrive);
    
    native static int nGetHostHardwareCode(int type, byte[] buffer, int[] bufferLength);
    
    native static int nGetLicenseFileHardwareCode(byte[] buffer, int[] bufferLength);
    
    native static int nGetLicenseFileSerial(byte[] buffer, int[] bufferLength);
    
    native static int nGetLicenseName(byte[] buffer, int[] bufferLength);
    
    native static int nGetLicenseOwner(byte[] buffer, int[] bufferLength);
    
    native static int nGetLicensePath(byte[] buffer, int[] bufferLength);
    
    native static int nGetLicenseType(int[] licType);
    
    native static int nGetModuleCount(int[] moduleCount);
    
    native static int nGetModuleName(int index, byte[] buffer, int[] length);
    
    native static int nGetModuleValue(String moduleID, int[] modVal);
    
    native static int nGetProductReference(byte[] buffer, int[] length);
    
    native static int nGetRemainingDays(int[] remDays);
    
    native static int nReactivate(String oldActivationKey, String newActivationKey, String epochHostHardwareCode);
    
    native static int nReactivateBuffer(String oldActivationKey, String newActivationKey, byte[] buffer, int[] bufferLength);
    
    /**
     * Loads the native libraries when the class is initialised, before any n* method can run.
     * Without this, the first native call fails with UnsatisfiedLinkError.
     */
    static
    {
        FingerNative.loadLibraries();
    }
}
