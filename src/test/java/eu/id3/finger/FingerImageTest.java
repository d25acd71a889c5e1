/*
 * Tests FingerImage transforms on a small synthetic ridge pattern, checking that size, resolution
 * and position carry through rescale, downscaleTo, rotate and extractFinger. The one image is
 * changed in place step by step, so each assertion depends on the calls made before it.
 */
package eu.id3.finger;

import static eu.id3.finger.FingerTemplateTest.assertError;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A finger image keeps its resolution through its transforms; rescale and extractFinger. */
public class FingerImageTest {

    @Test
    public void fingerImageRescalesToAResolutionAndKeepsItsProperties() {
        byte[] ridges = new byte[40 * 20];
        for (int i = 0; i < ridges.length; i++) {
            // Columns come in pairs: where x/2 is even the value is 30 and otherwise 220, so each
            // row reads 30, 30, 220, 220 and so on.
            ridges[i] = (byte) ((i % 40) / 2 % 2 == 0 ? 30 : 220);
        }
        FingerImage img = FingerImage.fromRawBuffer(ridges, 40, 20, 40, PixelFormat.GRAYSCALE_8_BITS, PixelFormat.GRAYSCALE_8_BITS);
        assertEquals(500, img.getHorizontalResolution());
        img.setResolution(1000);
        img.setPosition(FingerPosition.RIGHT_INDEX);
        // Going from 1000 to 500 halves each side, turning 40 by 20 into 20 by 10, and keeps one
        // value per pair of columns, so a row starts 30, 220, 30, 220.
        img.rescale(500);
        assertEquals(20, img.getWidth());
        assertEquals(10, img.getHeight());
        assertEquals(500, img.getVerticalResolution());
        assertArrayEquals(new byte[] {30, (byte) 220, 30, (byte) 220}, java.util.Arrays.copyOf(img.getData(), 4));

        FingerImage half = new FingerImage();
        // downscaleTo writes a copy at half the resolution into half, and the position comes with
        // it.
        img.downscaleTo(half, 2);
        assertEquals(250, half.getHorizontalResolution());
        assertEquals(FingerPosition.RIGHT_INDEX, half.getPosition());
        img.setVerticalResolution(400);
        // After rotate(1), the horizontal resolution reads the 400 that was set as vertical.
        img.rotate(1);
        assertEquals(400, img.getHorizontalResolution());

        // For this image at RIGHT_INDEX, extraction gives back the same pixels, while asking for
        // another position is an invalid parameter.
        FingerImage finger = img.extractFinger(FingerPosition.RIGHT_INDEX.getValue());
        assertArrayEquals(img.getData(), finger.getData());
        assertError(FingerError.INVALID_PARAMETER, () -> img.extractFinger(FingerPosition.LEFT_THUMB.getValue()));
        // With the resolution at 0, rescale fails with INVALID_RESOLUTION.
        img.setResolution(0);
        assertError(FingerError.INVALID_RESOLUTION, () -> img.rescale(500));
    }
}
