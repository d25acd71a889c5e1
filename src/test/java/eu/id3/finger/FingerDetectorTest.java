/*
 * Tests FingerDetector on synthetic grayscale prints from FingerTemplateTest.pixels, each 320 by
 * 400, laid side by side in wider raw buffers. Detection returns a DetectedFingerList. As the slap
 * test shows, it also records the fingers on the FingerImage itself, and extractFinger cuts them
 * out from there. The position set on the image before detection decides the positions given to
 * the fingers found.
 */
package eu.id3.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

/** Finding the fingers of an image. */
public class FingerDetectorTest {

    /** Two prints side by side on a light background, 640 x 400. */
    private static FingerImage thumbs() {
        byte[] left = FingerTemplateTest.pixels(1, 0, 0);
        byte[] right = FingerTemplateTest.pixels(2, 0, 0);
        byte[] px = new byte[640 * 400];
        for (int y = 0; y < 400; y++) {
            // Rows are copied one at a time: row y of each 320-wide print lands at offset y*640 in
            // the wide buffer, with the right print 320 bytes further on.
            System.arraycopy(left, y * 320, px, y * 640, 320);
            System.arraycopy(right, y * 320, px, y * 640 + 320, 320);
        }
        return FingerImage.fromRawBuffer(px, 640, 400, 640, PixelFormat.GRAYSCALE_8_BITS, PixelFormat.GRAYSCALE_8_BITS);
    }

    @Test
    public void eachPrintIsOneFingerWithItsBoundsAndPosition() {
        FingerImage image = thumbs();
        // With PLAIN_THUMBS set, the two prints are named left thumb and right thumb, in list
        // order.
        image.setPosition(FingerPosition.PLAIN_THUMBS);
        DetectedFingerList found = new FingerDetector().detectFingers(image);
        assertEquals(2, found.getCount());
        int[] lefts = {0, 320};
        FingerPosition[] positions = {FingerPosition.LEFT_THUMB, FingerPosition.RIGHT_THUMB};
        for (int i = 0; i < 2; i++) {
            DetectedFinger f = found.get(i);
            Rectangle b = f.getBounds();
            // the oval spans x 40..280 and y 35..365 of its half
            assertEquals(lefts[i] + 40, b.x, 16);
            assertEquals(240, b.width, 32);
            assertEquals(35, b.y, 16);
            assertEquals(330, b.height, 32);
            assertEquals(positions[i], f.getPosition());
            // Each print must score at least 50.
            assertTrue(f.getDetectionScore() >= 50);
            // A buffer round trip must keep the bounds and the position.
            DetectedFinger back = DetectedFinger.fromBuffer(f.toBuffer());
            assertEquals(b.x, back.getBounds().x);
            assertEquals(positions[i], back.getPosition());
        }
    }

    @Test
    public void plainOrFaintImagesHaveNoFinger() {
        FingerDetector detector = new FingerDetector();
        byte[] plain = new byte[200 * 200];
        Arrays.fill(plain, (byte) 200);
        FingerImage blank = FingerImage.fromRawBuffer(plain, 200, 200, 200, PixelFormat.GRAYSCALE_8_BITS, PixelFormat.GRAYSCALE_8_BITS);
        // A uniform gray image yields no finger.
        assertEquals(0, detector.detectFingers(blank).getCount());

        FingerImage one = FingerTemplateTest.print(1, 0, 0);
        // A single print from FingerTemplateTest.print is found with its position UNKNOWN.
        assertEquals(FingerPosition.UNKNOWN, detector.detectFingers(one).get(0).getPosition());
        // With the threshold raised to 101, the same print is no longer reported.
        detector.setConfidenceThreshold(101);
        assertEquals(0, detector.detectFingers(one).getCount());
    }

    @Test
    public void detectedFingersAreRecordedOnTheSlapAndCutOut() {
        byte[] px = new byte[1280 * 400];
        for (int i = 0; i < 4; i++) {
            // Four prints alternating between patterns 1 and 2 fill a 1280 by 400 slap, each in
            // its own 320 px column.
            byte[] one = FingerTemplateTest.pixels(1 + i % 2, 0, 0);
            for (int y = 0; y < 400; y++) {
                System.arraycopy(one, y * 320, px, y * 1280 + i * 320, 320);
            }
        }
        FingerImage slap = FingerImage.fromRawBuffer(px, 1280, 400, 1280, PixelFormat.GRAYSCALE_8_BITS, PixelFormat.GRAYSCALE_8_BITS);
        slap.setPosition(FingerPosition.PLAIN_RIGHT_FOUR_FINGERS);
        // The returned list is ignored, because the assertions read the fingers stored on slap.
        new FingerDetector().detectFingers(slap);
        assertEquals(4, slap.getFingerCount());
        assertEquals(4, slap.getDetectedFingerList().getCount());
        // extractFinger takes the position's integer value and returns that one finger tagged
        // RIGHT_MIDDLE, about 240 wide like each detected oval.
        FingerImage middle = slap.extractFinger(FingerPosition.RIGHT_MIDDLE.getValue());
        assertEquals(FingerPosition.RIGHT_MIDDLE, middle.getPosition());
        assertEquals(240, middle.getWidth(), 32);
    }
}
