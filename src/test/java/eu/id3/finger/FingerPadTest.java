/*
 * Checks the liveness scorer. With the PAD model loaded, a drawn print with a 9-pixel ridge period
 * must score from 50 to 100, a 30-pixel one under half that, and a plain field zero. The second
 * test covers the thread-count check, an unloaded model and a model of another kind. Both tests
 * share the library-wide loaded models, so each sets up the model state it needs itself.
 */
package eu.id3.finger;

import static eu.id3.finger.FingerTemplateTest.assertError;
import static eu.id3.finger.FingerNfiqTest.image;
import static eu.id3.finger.FingerNfiqTest.plain;
import static eu.id3.finger.FingerNfiqTest.print;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FingerPadTest {

    @Test
    public void livenessScoresRidgesOfFingerPeriodAboveOtherTexture() {
        // A one-byte buffer is enough for the model to count as loaded for these calls.
        FingerLibrary.loadModelBuffer(new byte[] {1}, FingerModel.FINGER_PAD_ISORG_1A, ProcessingUnit.CPU);
        try (FingerPad pad = new FingerPad()) {
            int finger = pad.computeLivenessScore(image(print(9)));
            int coarse = pad.computeLivenessScore(image(print(30)));
            assertTrue(finger + " vs " + coarse, finger >= 50 && finger <= 100 && coarse < finger / 2);
            assertEquals(0, pad.computeLivenessScore(image(plain())));
        }
    }

    @Test
    public void padSettingsAndModelAreApplied() {
        try (FingerPad pad = new FingerPad()) {
            assertError(FingerError.INVALID_PARAMETER, () -> pad.setThreadCount(0));
            pad.setThreadCount(2);
            FingerImage image = image(print(9));
            try {
                // Brings the model to the unloaded state, whichever test ran first.
                FingerLibrary.unloadModel(FingerModel.FINGER_PAD_ISORG_1A, ProcessingUnit.CPU);
            } catch (FingerException notLoaded) {
                // the other test may not have run yet
            }
            // Scoring without the model loaded fails with the unloaded-model error.
            assertError(FingerError.UNLOADED_MODEL, () -> pad.computeLivenessScore(image));
            FingerLibrary.loadModelBuffer(new byte[] {1}, FingerModel.FINGER_PAD_ISORG_1A, ProcessingUnit.CPU);
            pad.setModel(FingerModel.FINGER_ENCODER_1A);
            // Pointing the scorer at the encoder model gives a parameter error, not an
            // unloaded-model error.
            assertError(FingerError.INVALID_PARAMETER, () -> pad.computeLivenessScore(image));
            pad.setModel(FingerModel.FINGER_PAD_ISORG_1A);
            // Switching back to the PAD model gives a positive score again.
            assertTrue(pad.computeLivenessScore(image) > 0);
        }
    }
}
