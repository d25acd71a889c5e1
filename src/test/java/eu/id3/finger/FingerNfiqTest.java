/*
 * Rates drawn prints with NFIQ 1, where 1 is the best grade and 5 the worst. A clear print must
 * get 1, blurred and faded copies a worse grade, and a plain gray field 5. The static helpers
 * draw, blur, fade and wrap W x H gray buffers, and the pad and WSQ tests use them too. Other
 * tests check that a colour copy is rated like its gray source and that a resolution far from 500
 * ppi is refused.
 */
package eu.id3.finger;

import static eu.id3.finger.FingerTemplateTest.assertError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FingerNfiqTest {

    static final int W = 192, H = 224;

    /** Gray pixels of a drawn print: arched ridges of the given period in an oval, white around. */
    static byte[] print(double period) {
        byte[] p = new byte[W * H];
        // The fixed seed 7 keeps the noise, and so every grade, the same on each run.
        java.util.Random noise = new java.util.Random(7);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                double ox = (x - W / 2.0) / (W * 0.47), oy = (y - H / 2.0) / (H * 0.47);
                // Ridges are rings around a centre below the image at (W/2, 0.8 H), so inside the
                // oval they show as arches.
                double r = Math.hypot(x - W / 2.0, y - H * 0.8);
                // Outside an oval with half-axes 0.47 W and 0.47 H the pixel is white. Inside, it
                // is a cosine of amplitude 100 around 128 plus Gaussian noise of deviation 6.
                double v = ox * ox + oy * oy > 1 ? 255 : 128 + 100 * Math.cos(2 * Math.PI * r / period) + noise.nextGaussian() * 6;
                // Clamped to 0..255 before the byte cast, because the noise can push a ridge peak
                // of 228 past 255.
                p[y * W + x] = (byte) Math.max(0, Math.min(255, Math.round(v)));
            }
        }
        return p;
    }

    /**
     * Two passes of a box mean over a square of side 2 * radius + 1.
     */
    static byte[] blurred(byte[] p, int radius) {
        byte[] out = p.clone();
        for (int pass = 0; pass < 2; pass++) {
            // Each pass reads from a copy, so pixels already averaged in this pass do not feed
            // their neighbours.
            byte[] in = out.clone();
            for (int y = 0; y < H; y++) {
                for (int x = 0; x < W; x++) {
                    int sum = 0, n = 0;
                    for (int dy = -radius; dy <= radius; dy++) {
                        for (int dx = -radius; dx <= radius; dx++) {
                            // Window pixels outside the image are skipped and n counts only those
                            // inside, so edge pixels average fewer values instead of dark padding.
                            if (x + dx >= 0 && x + dx < W && y + dy >= 0 && y + dy < H) {
                                sum += in[(y + dy) * W + x + dx] & 0xff;
                                n++;
                            }
                        }
                    }
                    out[y * W + x] = (byte) (sum / n);
                }
            }
        }
        return out;
    }

    static byte[] faded(byte[] p, double contrast) {
        byte[] out = new byte[p.length];
        for (int i = 0; i < p.length; i++) {
            // Pulls each pixel towards white by the contrast factor. With 0.3, a ridge pixel of 28
            // becomes 255 - 227 * 0.3 = 186.9, rounded to 187, while white stays 255.
            out[i] = (byte) Math.round(255 - (255 - (p[i] & 0xff)) * contrast);
        }
        return out;
    }

    /**
     * A uniform field of gray 200 with no ridges at all.
     */
    static byte[] plain() {
        byte[] p = new byte[W * H];
        java.util.Arrays.fill(p, (byte) 200);
        return p;
    }

    static FingerImage image(byte[] gray) {
        // The row stride equals the width, since each gray pixel takes one byte.
        return FingerImage.fromRawBuffer(gray, W, H, W, PixelFormat.GRAYSCALE_8_BITS, PixelFormat.GRAYSCALE_8_BITS);
    }

    @Test
    public void clearPrintScoresBetterThanBlurredFadedAndPlain() {
        byte[] print = print(9);
        int clear = FingerNfiq.computeNfiq1(image(print));
        int blurred = FingerNfiq.computeNfiq1(image(blurred(print, 2)));
        int faded = FingerNfiq.computeNfiq1(image(faded(print, 0.3)));
        // A ridge period of 9 pixels is rated 1, the best grade.
        assertEquals(1, clear);
        assertTrue(blurred > clear && faded > clear);
        assertEquals(5, FingerNfiq.computeNfiq1(image(plain())));
    }

    @Test
    public void colourPrintIsRatedOnItsGrayLevels() {
        byte[] gray = print(9), rgb = new byte[gray.length * 3];
        for (int i = 0; i < rgb.length; i++) {
            // Each gray value is copied to all three channels, so the colour image carries the
            // same gray levels, with a stride of W * 3.
            rgb[i] = gray[i / 3];
        }
        FingerImage colour = FingerImage.fromRawBuffer(rgb, W, H, W * 3, PixelFormat.RGB_24_BITS, PixelFormat.RGB_24_BITS);
        assertEquals(FingerNfiq.computeNfiq1(image(gray)), FingerNfiq.computeNfiq1(colour));
    }

    @Test
    public void onlyPrintsNear500PpiAreRated() {
        FingerImage image = image(print(9));
        // 1000 ppi is refused while 508 below is still rated, so the check allows some distance
        // from 500.
        image.setHorizontalResolution(1000);
        assertError(FingerError.INVALID_RESOLUTION, () -> FingerNfiq.computeNfiq1(image));
        image.setHorizontalResolution(508);
        assertEquals(1, FingerNfiq.computeNfiq1(image));
    }
}
