/*
 * Checks that Image loads pixels from raw buffers with padded rows, from YUV planes and packed
 * YUV, and from PNG, BMP, TIFF and JPEG bytes made with ImageIO, converting them to the pixel
 * format asked for. Its static helpers (the 5 x 3 picture, encode and assertError) are shared with
 * the other image tests, so their outputs are what those tests expect too. Failures are checked by
 * ImageError code, not by message.
 */
package eu.id3.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Loading images (raw, YUV, encoded) and reading their figures and pixels. */
public class ImageLoadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 5 x 3 colour picture, each pixel different. */
    static BufferedImage picture() {
        BufferedImage bi = new BufferedImage(5, 3, BufferedImage.TYPE_3BYTE_BGR);
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 5; x++) {
                // Red 50x, green 100y and blue 200 - 20x - 10y all stay within 0..255, so no
                // channel spills into another; pixel (4, 2), for example, is red 200, green 200,
                // blue 100.
                bi.setRGB(x, y, (x * 50) << 16 | (y * 100) << 8 | (200 - x * 20 - y * 10));
            }
        }
        return bi;
    }

    static byte[] encode(BufferedImage bi, String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO.write returns false when no writer handles the format; the assert then fails the
        // test instead of letting an empty array through.
        assertTrue(ImageIO.write(bi, format, out));
        return out.toByteArray();
    }

    static void assertError(ImageError expected, Runnable call) {
        try {
            call.run();
            // fail throws an AssertionError, which the ImageException catch does not take, so a
            // call that returns normally fails the test.
            fail("no error");
        } catch (ImageException e) {
            assertEquals(expected.getValue(), e.getErrorCode());
        }
    }

    @Test
    public void rawBufferWithPaddedRowsGivesItsFiguresAndPixels() throws Exception {
        byte[] raw = {1, 2, 3, 9, 4, 5, 6, 9}; // 3 x 2 gray, stride 4
        Image gray = Image.fromRawBuffer(raw, 3, 2, 4, PixelFormat.GRAYSCALE_8_BITS, PixelFormat.GRAYSCALE_8_BITS);
        assertEquals(3, gray.getWidth());
        assertEquals(2, gray.getHeight());
        assertEquals(PixelFormat.GRAYSCALE_8_BITS, gray.getPixelFormat());
        // The stride comes back as 3: the padding bytes (the 9s) are dropped and the rows come
        // back packed.
        assertEquals(3, gray.getStride());
        assertEquals(8, gray.getPixelDepth());
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, gray.getData());

        byte[] rgb = {(byte) 255, 0, 0, 0, (byte) 255, 0};
        Image bgr = Image.fromRawBuffer(rgb, 2, 1, 6, PixelFormat.RGB_24_BITS, PixelFormat.BGR_24_BITS);
        assertArrayEquals(new byte[] {0, 0, (byte) 255, 0, (byte) 255, 0}, bgr.getData());
        assertEquals(24, bgr.getPixelDepth());
        Image lum = Image.fromRawBuffer(rgb, 2, 1, 6, PixelFormat.RGB_24_BITS, PixelFormat.GRAYSCALE_16_BITS);
        // Two bytes a pixel, low byte first: 0.299 x 65535 = 19595 = 0x4C8B, and 0.587 x 65535 =
        // 38469 = 0x9645.
        assertArrayEquals(new byte[] {(byte) 0x8b, 0x4c, 0x45, (byte) 0x96}, lum.getData()); // 0.299 and 0.587 of 65535

        // Height 3 at stride 4 needs 12 bytes, and raw holds only 8.
        assertError(ImageError.INVALID_PARAMETER, () -> Image.fromRawBuffer(raw, 3, 3, 4, PixelFormat.GRAYSCALE_8_BITS, PixelFormat.GRAYSCALE_8_BITS));
        assertError(ImageError.INVALID_PIXEL_FORMAT, () -> Image.fromRawBuffer(raw, 3, 2, 4, PixelFormat.GRAYSCALE_8_BITS, PixelFormat.NV12));
    }

    @Test
    public void yuvLayoutsConvertToTheSameColours() throws Exception {
        // 2 x 2 pixels, one chroma sample: Y = 81, 145, 41, 170 with U = 90, V = 240 (full-range BT.601)
        byte[] y = {81, (byte) 145, 41, (byte) 170};
        byte[] u = {90};
        byte[] v = {(byte) 240};
        // Every layout below carries these four Y values and the one U, V pair, so each must give
        // these same 12 BGR bytes.
        byte[] expected = Image.fromYuvPlanes(y, u, v, 2, 2, 2, 1, PixelFormat.I420).getData();
        assertEquals(12, expected.length);
        // first pixel: R = 81 + 1.402 * 112 = 238, G = 81 - 0.344 * -38 - 0.714 * 112 = 14, B = 81 + 1.772 * -38 = 14
        assertArrayEquals(new byte[] {14, 14, (byte) 238}, java.util.Arrays.copyOf(expected, 3));
        assertArrayEquals(expected, Image.fromYuvPlanes(y, new byte[] {90, (byte) 240}, null, 2, 2, 2, 2, PixelFormat.NV12).getData());
        // YV12 in one buffer: the Y plane, then V ahead of U.
        assertArrayEquals(expected, Image.fromRawBuffer(new byte[] {81, (byte) 145, 41, (byte) 170, (byte) 240, 90}, 2, 2, 2, PixelFormat.YV12, PixelFormat.BGR_24_BITS).getData());
        // YUY2 packs Y0 U Y1 V for each pair of pixels, so both 4-byte rows repeat the chroma
        // pair.
        byte[] yuy2 = {81, 90, (byte) 145, (byte) 240, 41, 90, (byte) 170, (byte) 240};
        Image packed = Image.fromRawBuffer(yuy2, 2, 2, 4, PixelFormat.YUY2, PixelFormat.BGR_24_BITS);
        assertArrayEquals(expected, packed.getData());
        // A 4 x 2 picture needs 8 Y bytes and two samples in each chroma plane; these planes hold
        // half that.
        assertError(ImageError.INVALID_PARAMETER, () -> Image.fromYuvPlanes(y, u, v, 4, 2, 4, 2, PixelFormat.I420));
    }

    @Test
    public void encodedPicturesLoadFromBufferAndFile() throws Exception {
        BufferedImage bi = picture();
        Image expected = Image.fromRawBuffer(encodeRaw(bi), 5, 3, 15, PixelFormat.BGR_24_BITS, PixelFormat.BGR_24_BITS);
        for (String format : new String[] {"png", "bmp", "tiff"}) {
            // These formats are lossless, so the bytes must match exactly; the format name labels
            // a failing assert.
            Image img = Image.fromBuffer(encode(bi, format), PixelFormat.BGR_24_BITS);
            assertArrayEquals(format, expected.getData(), img.getData());
        }
        File png = tmp.newFile("p.png");
        Files.write(png.toPath(), encode(bi, "png"));
        Image rgb = Image.fromFile(png.getPath(), PixelFormat.RGB_24_BITS);
        assertEquals(PixelFormat.RGB_24_BITS, rgb.getPixelFormat());
        assertEquals((byte) 200, rgb.getData()[2]); // blue of the first pixel, last in RGB
        // JPEG is lossy, so only the figures are checked: 5 x 3 pixels at one gray byte each gives
        // 15.
        Image jpeg = Image.fromBuffer(encode(bi, "jpeg"), PixelFormat.GRAYSCALE_8_BITS);
        assertEquals(5, jpeg.getWidth());
        assertEquals(15, jpeg.getData().length);

        assertError(ImageError.INVALID_PARAMETER, () -> Image.fromBuffer(new byte[] {1, 2, 3}, PixelFormat.BGR_24_BITS));
        assertError(ImageError.OBJECT_DOES_NOT_EXIST, () -> Image.fromFile(png.getPath() + ".none", PixelFormat.BGR_24_BITS));
        assertError(ImageError.INVALID_PIXEL_FORMAT, () -> Image.fromFile(png.getPath(), PixelFormat.I420));
    }

    static byte[] encodeRaw(BufferedImage bi) {
        // For TYPE_3BYTE_BGR the raster holds a DataBufferByte, whose getData returns the
        // picture's own B, G, R array, 15 bytes a row.
        return ((java.awt.image.DataBufferByte) bi.getRaster().getDataBuffer()).getData();
    }
}
