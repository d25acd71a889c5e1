/*
 * Exercises the library's static entry points: version reporting, the host hardware code, license
 * calls, and loading models from a file path or a byte buffer. Each test calls FaceLibrary or
 * FaceLicense directly. Failures are checked through assertError, which expects a FaceException
 * carrying the right error code, with that code also written in its message. The model test
 * depends on call order: a model loaded for a model and processing unit pair can be unloaded once,
 * and a second unload of the same pair fails.
 */
package eu.id3.face;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class FaceLibraryTest {

    @Test
    public void versionAndHardwareCode() {
        LibVersion v = FaceLibrary.getVersionEx();
        // getVersion must read as the three fields of getVersionEx joined by dots, so major 9,
        // minor 4 and build 2 must give "9.4.2".
        assertEquals(v.major + "." + v.minor + "." + v.build, FaceLibrary.getVersion());
        String code = FaceLicense.getHostHardwareCode(LicenseHardwareCodeType.LINUX_OS);
        assertFalse(code.isEmpty());
        // Asking twice must give the same code, so the hardware code is stable for the host and
        // not made afresh per call.
        assertEquals(code, FaceLicense.getHostHardwareCode(LicenseHardwareCodeType.LINUX_OS));
    }

    @Test
    public void licencesAreRefused() {
        // Checking the named file and activating with the arguments given here must both end in
        // INVALID_LICENSE, while the owner query ends in LICENSE_NOT_FOUND.
        assertError(LicenseError.INVALID_LICENSE.getValue(), () -> FaceLicense.checkLicense("face.lic"));
        assertError(LicenseError.INVALID_LICENSE.getValue(),
                () -> FaceLicense.activateSerialKey("hw", "key", "", "face.lic"));
        assertError(LicenseError.LICENSE_NOT_FOUND.getValue(), FaceLicense::getLicenseOwner);
    }

    @Test
    public void modelsLoadFromAnExistingFileOrBuffer() throws Exception {
        File model = File.createTempFile("detector", ".id3nn");
        model.deleteOnExit();
        // The file holds just three bytes, and the test expects loadModel to accept it.
        Files.write(model.toPath(), new byte[] {1, 2, 3});
        FaceLibrary.loadModel(model.getPath(), FaceModel.FACE_DETECTOR_4B, ProcessingUnit.CPU);
        FaceLibrary.unloadModel(FaceModel.FACE_DETECTOR_4B, ProcessingUnit.CPU);
        // The pair was just unloaded, so unloading it again must fail with UNLOADED_MODEL.
        assertError(FaceError.UNLOADED_MODEL.getValue(),
                () -> FaceLibrary.unloadModel(FaceModel.FACE_DETECTOR_4B, ProcessingUnit.CPU));
        // Appending ".missing" to the path names a file that was never created.
        assertError(FaceError.INVALID_MODEL_PATH.getValue(),
                () -> FaceLibrary.loadModel(model.getPath() + ".missing", FaceModel.FACE_DETECTOR_4B, ProcessingUnit.CPU));
        // The buffer test uses FACE_DETECTOR_4A and unloads it, so the test leaves no model
        // loaded.
        FaceLibrary.loadModelBuffer(new byte[] {1}, FaceModel.FACE_DETECTOR_4A, ProcessingUnit.CPU);
        FaceLibrary.unloadModel(FaceModel.FACE_DETECTOR_4A, ProcessingUnit.CPU);
    }

    /**
     * Runs call and requires it to throw FaceException; if it returns, fail throws an
     * AssertionError, which is not caught here and so fails the test, as does any other exception
     * type.
     */
    static void assertError(int code, Runnable call) {
        try {
            call.run();
            fail("no error");
        } catch (FaceException e) {
            assertEquals(code, e.getErrorCode());
            // The message must contain the code in decimal, so code 5 requires "5" somewhere in
            // it; the message also serves as the text of the assertion.
            assertTrue(e.getMessage(), e.getMessage().contains(String.valueOf(code)));
        }
    }
}
