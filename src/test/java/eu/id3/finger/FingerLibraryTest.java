/*
 * Checks library-wide calls: the dotted version string must match the version parts, the host
 * hardware code must not be empty and the licence check on finger.lic must fail. An empty
 * temporary file is then loaded and unloaded once as the encoder model on the CPU.
 */
package eu.id3.finger;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;

public class FingerLibraryTest {

    @Test
    public void versionLicenceAndModels() throws Exception {
        LibVersion v = FingerLibrary.getVersionEx();
        assertEquals(v.major + "." + v.minor + "." + v.build, FingerLibrary.getVersion());
        assertFalse(FingerLicense.getHostHardwareCode(LicenseHardwareCodeType.LINUX_OS).isEmpty());
        assertError(LicenseError.INVALID_LICENSE.getValue(), () -> FingerLicense.checkLicense("finger.lic"));

        File model = File.createTempFile("extractor", ".id3nn");
        model.deleteOnExit();
        FingerLibrary.loadModel(model.getPath(), FingerModel.FINGER_ENCODER_1A, ProcessingUnit.CPU);
        FingerLibrary.unloadModel(FingerModel.FINGER_ENCODER_1A, ProcessingUnit.CPU);
        // A second unload of the same model and unit fails with the unloaded-model error.
        assertError(FingerError.UNLOADED_MODEL.getValue(), () -> FingerLibrary.unloadModel(FingerModel.FINGER_ENCODER_1A, ProcessingUnit.CPU));
    }

    /**
     * Takes a raw int code rather than a FingerError, so it also serves LicenseError values.
     */
    static void assertError(int code, Runnable call) {
        try {
            call.run();
            fail("no error");
        } catch (FingerException e) {
            assertEquals(code, e.getErrorCode());
        }
    }
}
