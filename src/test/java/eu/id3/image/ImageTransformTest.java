/*
 * Checks each Image transform against pixels worked out by hand on small pictures, so every
 * expected byte can be traced. Methods ending in To write into a second Image and leave the source
 * as it was, while the others change the image they are called on. One output image is reused
 * across the To calls, and each call gives it the new size.
 */
package eu.id3.image;

import static eu.id3.image.ImageLoadTest.assertError;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Transforms in place and into another image, on small pictures whose every pixel is known. */
public class ImageTransformTest {

    /** 3 x 2 gray: 1 2 3 / 4 5 6. */
    private static Image gray() {
        return Image.fromRawBuffer(new byte[] {1, 2, 3, 4, 5, 6}, 3, 2, 3, PixelFormat.GRAYSCALE_8_BITS, PixelFormat.GRAYSCALE_8_BITS);
    }

    private static void assertPixels(Image img, int width, int height, int... pixels) {
        assertEquals(width, img.getWidth());
        assertEquals(height, img.getHeight());
        // The ints are cast to byte, so values above 127, such as 255 or 128, can be written
        // plainly.
        byte[] expected = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            expected[i] = (byte) pixels[i];
        }
        assertArrayEquals(expected, img.getData());
    }

    @Test
    public void flipRotateAndTransposeMovePixels() {
        Image img = gray();
        Image out = new Image();
        img.flipTo(true, false, out);
        assertPixels(out, 3, 2, 3, 2, 1, 6, 5, 4);
        img.flipTo(false, true, out);
        assertPixels(out, 3, 2, 4, 5, 6, 1, 2, 3);
        // A quarter turn makes the 3 x 2 picture 2 x 3; its right column 3, 6 becomes the top row.
        img.rotateTo(1, out); // a quarter turn counter-clockwise
        assertPixels(out, 2, 3, 3, 6, 2, 5, 1, 4);
        img.rotateTo(90, out);
        assertPixels(out, 2, 3, 3, 6, 2, 5, 1, 4);
        // Clockwise, the left column read bottom up, 4 then 1, becomes the top row.
        img.rotateTo(-90, out);
        assertPixels(out, 2, 3, 4, 1, 5, 2, 6, 3);
        assertPixels(img, 3, 2, 1, 2, 3, 4, 5, 6); // the To variants leave the source as it was
        assertError(ImageError.INVALID_PARAMETER, () -> img.rotate(45)); // quadrants or multiples of 90 only
        img.rotate(2);
        assertPixels(img, 3, 2, 6, 5, 4, 3, 2, 1);
        img.transpose();
        assertPixels(img, 2, 3, 6, 3, 5, 2, 4, 1);
        img.flip(true, true);
        assertPixels(img, 2, 3, 1, 4, 2, 5, 3, 6);
    }

    @Test
    public void regionsTakeThePartAskedForAndFillOutside() {
        Image img = gray();
        assertPixels(img.crop(1, 0, 2, 2), 2, 2, 2, 3, 5, 6);
        // crop refuses a region past the right edge (x 2 + width 2 > 3), while extractRoi below
        // fills the outside with zeros.
        assertError(ImageError.INVALID_PARAMETER, () -> img.crop(2, 0, 2, 2));
        assertPixels(img.extractRoi(rect(-1, 1, 3, 1)), 3, 1, 0, 4, 5);
        Image bgr = Image.fromRawBuffer(new byte[] {10, 20, 30}, 1, 1, 3, PixelFormat.BGR_24_BITS, PixelFormat.BGR_24_BITS);
        // The fill colour is given as red, green, blue and stored as B, G, R: 0, 128, 255.
        assertPixels(bgr.extractRoiWithColor(rect(0, 0, 2, 1), 255, 128, 0), 2, 1, 10, 20, 30, 0, 128, 255);
        // One column is added on the left and one row below, in colour 1, 2, 3 stored as 3, 2, 1;
        // the old pixel ends at the top right.
        bgr.pad(1, 0, 0, 1, 1, 2, 3);
        assertPixels(bgr, 2, 2, 3, 2, 1, 10, 20, 30, 3, 2, 1, 3, 2, 1);
        assertError(ImageError.INVALID_PARAMETER, () -> bgr.pad(-1, 0, 0, 0, 0, 0, 0));
    }

    private static Rectangle rect(int x, int y, int width, int height) {
        Rectangle r = new Rectangle();
        r.x = x;
        r.y = y;
        r.width = width;
        r.height = height;
        return r;
    }

    @Test
    public void resizeAndDownscaleComputeNewPixels() {
        Image img = Image.fromRawBuffer(new byte[] {0, 100}, 2, 1, 2, PixelFormat.GRAYSCALE_8_BITS, PixelFormat.GRAYSCALE_8_BITS);
        Image big = new Image();
        img.resizeTo(4, 1, big);
        // These are the values of linear interpolation between pixel centres with the ends held:
        // the second pixel's centre falls a quarter of the way from 0 to 100.
        assertPixels(big, 4, 1, 0, 25, 75, 100);
        big.resize(4, 2);
        assertPixels(big, 4, 2, 0, 25, 75, 100, 0, 25, 75, 100);
        Image small = new Image();
        // The scale applied, 1 / 2, is returned; the 2 x 2 blocks average to 12.5 and 87.5,
        // rounded up to 13 and 88.
        assertEquals(0.5f, big.downscaleTo(small, 2), 0);
        assertPixels(small, 2, 1, 13, 88);
        assertEquals(0.25f, big.downscale(4), 0);
        assertPixels(big, 1, 1, 50);
        assertError(ImageError.INVALID_PARAMETER, () -> big.downscale(0));
        assertError(ImageError.INVALID_PARAMETER, () -> big.resize(0, 2));
    }

    @Test
    public void gammaAndReallocateChangeValuesAndFormat() {
        Image img = Image.fromRawBuffer(new byte[] {0, 64, (byte) 255}, 3, 1, 3, PixelFormat.GRAYSCALE_8_BITS, PixelFormat.GRAYSCALE_8_BITS);
        img.correctGamma(0, 255, 2f);
        assertPixels(img, 3, 1, 0, 128, 255); // 255 * (64 / 255) ^ (1 / 2)
        // Gamma 1 only maps the values into 10..20: 128 becomes 10 + 10 x 128 / 255 = 15.02, so
        // 15.
        img.correctGamma(10, 20, 1f);
        assertPixels(img, 3, 1, 10, 15, 20);
        assertError(ImageError.INVALID_PARAMETER, () -> img.correctGamma(0, 255, 0f));
        // The old pixels are not kept: 2 x 2 BGRA is 8 bytes a row, and 16 zero bytes in all.
        img.reallocate(2, 2, PixelFormat.BGRA);
        assertEquals(PixelFormat.BGRA, img.getPixelFormat());
        assertEquals(8, img.getStride());
        assertEquals(32, img.getPixelDepth());
        assertArrayEquals(new byte[16], img.getData());
        assertError(ImageError.INVALID_PIXEL_FORMAT, () -> img.reallocate(2, 2, PixelFormat.NV12));
    }
}
