/*
 * Round-trips a small gradient through the library Image: PNG load into BGR bytes, downscale, PNG
 * save and reload, rotation, and pixel comparison.
 */
package eu.id3.face;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import org.junit.Test;

/** A face image loaded, transformed, saved and loaded back through the face library. */
public class FaceImageTest {

    @Test
    public void faceImageLoadsTransformsAndSaves() throws Exception {
        BufferedImage bi = new BufferedImage(8, 6, BufferedImage.TYPE_3BYTE_BGR);
        for (int i = 0; i < 48; i++) {
            // Pixel i has red i * 5, green 0 and blue 255 - i * 5. Pixel 1 is therefore stored as
            // B, G, R = 250, 0, 5 at bytes 3..5.
            bi.setRGB(i % 8, i / 8, i * 5 << 16 | 255 - i * 5);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(bi, "png", png);
        Image img = Image.fromBuffer(png.toByteArray(), PixelFormat.BGR_24_BITS);
        assertEquals(PixelFormat.BGR_24_BITS, img.getPixelFormat());
        // 8 pixels times 3 bytes, with no row padding.
        assertEquals(24, img.getStride());
        assertArrayEquals(new byte[] {(byte) 250, 0, 5}, java.util.Arrays.copyOfRange(img.getData(), 3, 6));
        Image small = new Image();
        assertEquals(0.5f, img.downscaleTo(small, 2), 0);
        assertEquals(4, small.getWidth());
        Image back = Image.fromBuffer(img.toBuffer(ImageFormat.PNG, 0), PixelFormat.BGR_24_BITS);
        // PNG is lossless, so the reloaded copy compares as 1.
        assertEquals(1f, img.compare(back), 0);
        img.rotate(1);
        // The rotation swaps width and height (8 by 6 becomes 6 by 8), so the image no longer
        // matches.
        assertEquals(6, img.getWidth());
        assertTrue(img.compare(back) < 1f);
    }
}
