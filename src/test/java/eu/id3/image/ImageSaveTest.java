/*
 * Writes Image pixels out as encoded bytes, files and raw buffers in other pixel layouts, then
 * loads them back to see what each format keeps. Lossless formats must give back the same bytes.
 * JPEG, JPEG 2000, WebP and the YUV layouts are judged instead by compare, a score that is 1 for a
 * clone and falls as pictures differ. It also checks ImageList and ImageDict, and reuses
 * ImageLoadTest's picture, encoder and assertError.
 */
package eu.id3.image;

import static eu.id3.image.ImageLoadTest.assertError;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Saving and loading back, comparing, and the image containers. */
public class ImageSaveTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Image picture() throws Exception {
        // The 5 x 3 picture of ImageLoadTest through a PNG round trip, so its bytes are that
        // picture's BGR ones.
        return Image.fromBuffer(ImageLoadTest.encode(ImageLoadTest.picture(), "png"), PixelFormat.BGR_24_BITS);
    }

    @Test
    public void savedPicturesLoadBackTheSame() throws Exception {
        Image img = picture();
        for (ImageFormat f : new ImageFormat[] {ImageFormat.PNG, ImageFormat.BMP, ImageFormat.TIFF}) {
            assertArrayEquals(f.name(), img.getData(), Image.fromBuffer(img.toBuffer(f, 0), PixelFormat.BGR_24_BITS).getData());
        }
        Image jpeg = Image.fromBuffer(img.toBuffer(ImageFormat.JPEG, 95), PixelFormat.BGR_24_BITS);
        // JPEG at quality 95 is not exact, so only a compare score above 0.9 is asked.
        assertTrue(img.compare(jpeg) > 0.9f);
        for (String name : new String[] {"a.png", "a.bmp", "a.tif", "a.jpg"}) {
            String path = new File(tmp.getRoot(), name).getPath();
            // The format follows the extension, .tif giving TIFF and .jpg giving JPEG.
            img.toFile(path, 90);
            assertTrue(name, img.compare(Image.fromFile(path, PixelFormat.BGR_24_BITS)) > 0.9f);
        }
        // a.png was written by the loop above; here its bytes must match exactly, not just score
        // well.
        assertArrayEquals(img.getData(), Image.fromFile(tmp.getRoot() + "/a.png", PixelFormat.BGR_24_BITS).getData());
        ImageBuffer buffer = new ImageBuffer();
        img.toBufferObject(ImageFormat.PNG, 0, buffer);
        assertArrayEquals(img.getData(), Image.fromBuffer(buffer.getData(), PixelFormat.BGR_24_BITS).getData());
        assertArrayEquals(img.getData(), img.toBuffer(ImageFormat.RAW, 0));

        // An unknown extension and a missing folder both come back as a bad parameter, not as a
        // missing object.
        assertError(ImageError.INVALID_PARAMETER, () -> img.toFile(tmp.getRoot() + "/a.xyz", 0));
        assertError(ImageError.INVALID_PARAMETER, () -> img.toFile(tmp.getRoot() + "/none/a.png", 0));
        assertError(ImageError.INVALID_PARAMETER, () -> new Image().toBuffer(ImageFormat.PNG, 0));
    }

    /** A 100 x 60 picture saved in the format, as a file and at a low and a high quality: each loads back. */
    private void assertSavesAndLoads(ImageFormat format, String extension) throws Exception {
        Image img = picture();
        // The picture is enlarged to 100 x 60 first; the checks below expect height 60 and fewer
        // bytes at the lower quality.
        img.resize(100, 60);
        String path = tmp.getRoot() + "/a." + extension;
        img.toFile(path, 0);
        assertTrue(img.compare(Image.fromFile(path, PixelFormat.BGR_24_BITS)) > 0.95f);
        byte[] low = img.toBuffer(format, 5);
        byte[] high = img.toBuffer(format, 95);
        assertTrue(low.length < high.length);
        Image back = Image.fromBuffer(low, PixelFormat.BGR_24_BITS);
        assertEquals(60, back.getHeight());
        assertTrue(img.compare(back) > 0.8f);
    }

    @Test
    public void jpeg2000SavesAndLoads() throws Exception {
        assertSavesAndLoads(ImageFormat.JPEG_2000, "jp2");
    }

    @Test
    public void webpSavesAndLoads() throws Exception {
        assertSavesAndLoads(ImageFormat.WEBP, "webp");
    }

    @Test
    public void alphaAndSixteenBitPixelsSurviveLosslessFormats() {
        byte[] bgra = {1, 2, 3, 4, 5, 6, 7, (byte) 255};
        Image alpha = Image.fromRawBuffer(bgra, 2, 1, 8, PixelFormat.BGRA, PixelFormat.BGRA);
        // Loading with UNDEFINED keeps the stored format, so the BGRA pixels come back with their
        // alpha bytes 4 and 255.
        assertArrayEquals(bgra, Image.fromBuffer(alpha.toBuffer(ImageFormat.PNG, 0), PixelFormat.UNDEFINED).getData());
        byte[] wide = {(byte) 0x34, (byte) 0x12, (byte) 0xff, (byte) 0xee};
        // Two bytes a pixel, low byte first: the values are 0x1234 and 0xEEFF.
        Image gray16 = Image.fromRawBuffer(wide, 2, 1, 4, PixelFormat.GRAYSCALE_16_BITS, PixelFormat.GRAYSCALE_16_BITS);
        Image back = Image.fromBuffer(gray16.toBuffer(ImageFormat.TIFF, 0), PixelFormat.UNDEFINED);
        assertEquals(PixelFormat.GRAYSCALE_16_BITS, back.getPixelFormat());
        assertArrayEquals(wide, back.getData());
        // JPEG keeps neither: 8-bit gray of 0x1234 and 0xeeff
        Image jpeg = Image.fromBuffer(gray16.toBuffer(ImageFormat.JPEG, 100), PixelFormat.UNDEFINED);
        assertEquals(PixelFormat.GRAYSCALE_8_BITS, jpeg.getPixelFormat());
        // The first byte is the high byte of 0x1234, 0x12 = 18, give or take 2 for the JPEG loss.
        assertEquals(18, jpeg.getData()[0] & 0xff, 2);
    }

    @Test
    public void rawBuffersInEachLayoutLoadBack() throws Exception {
        Image img = picture();
        ImageBuffer raw = new ImageBuffer();
        // The same ImageBuffer is refilled on each call; the lengths below show that each call
        // replaces the previous content.
        img.toRawBuffer(PixelFormat.RGB_24_BITS, raw);
        assertArrayEquals(img.getData(), Image.fromRawBuffer(raw.getData(), 5, 3, 15, PixelFormat.RGB_24_BITS, PixelFormat.BGR_24_BITS).getData());
        img.toRawBuffer(PixelFormat.GRAYSCALE_16_BITS, raw);
        assertEquals(30, raw.getData().length);
        for (PixelFormat yuv : new PixelFormat[] {PixelFormat.NV12, PixelFormat.I420, PixelFormat.YV12, PixelFormat.YUY2}) {
            img.toRawBuffer(yuv, raw);
            // NV12, I420 and YV12 give a Y plane 6 wide (5 rounded up to even) by 3 rows, 18
            // bytes, plus U and V of 3 x 2 samples each, 12 bytes; YUY2 gives 6 pixels x 2 bytes x
            // 3 rows = 36.
            assertEquals(yuv.name(), yuv == PixelFormat.YUY2 ? 36 : 18 + 12, raw.getData().length); // rows rounded up to even
            // The stride passed back is that even width: 6 bytes of Y, or 12 bytes for YUY2.
            Image back = Image.fromRawBuffer(raw.getData(), 5, 3, yuv == PixelFormat.YUY2 ? 12 : 6, yuv, PixelFormat.BGR_24_BITS);
            // Chroma is shared between neighbouring pixels, so colours are not exact and a score
            // above 0.97 is asked instead.
            assertTrue(yuv.name(), img.compare(back) > 0.97f);
        }
    }

    @Test
    public void compareFallsAsPicturesDiffer() {
        byte[] a = new byte[64], b = new byte[64], c = new byte[64];
        for (int i = 0; i < 64; i++) {
            a[i] = (byte) (i * 4);
            // b moves each inner value of the ramp by +10 at even and -10 at odd indices, keeping
            // the two ends; c runs the ramp backwards from 255.
            b[i] = (byte) (i * 4 + (i % 2 == 0 ? 10 : -10) * (i > 0 && i < 63 ? 1 : 0));
            c[i] = (byte) (255 - i * 4);
        }
        Image same = Image.fromRawBuffer(a, 8, 8, 8, PixelFormat.GRAYSCALE_8_BITS, PixelFormat.GRAYSCALE_8_BITS);
        Image near = Image.fromRawBuffer(b, 8, 8, 8, PixelFormat.GRAYSCALE_8_BITS, PixelFormat.GRAYSCALE_8_BITS);
        Image far = Image.fromRawBuffer(c, 8, 8, 8, PixelFormat.GRAYSCALE_8_BITS, PixelFormat.GRAYSCALE_8_BITS);
        float s0 = same.compare(same.clone()), s1 = same.compare(near), s2 = same.compare(far);
        assertEquals(1f, s0, 0);
        assertTrue(s0 > s1 && s1 > s2);
        Image half = new Image();
        same.resizeTo(4, 4, half);
        assertTrue(same.compare(half) > s2); // another size is compared at this one's size
    }

    @Test
    public void containersHoldImagesByHandle() throws Exception {
        Image img = picture();
        ImageList list = new ImageList();
        list.add(img);
        list.add(img.crop(0, 0, 2, 2));
        assertEquals(2, list.getCount());
        assertEquals(2, list.get(1).getWidth());
        assertArrayEquals(img.getData(), list.get(0).getData());
        ImageDict dict = new ImageDict();
        dict.add("face", img);
        assertTrue(dict.containsKey("face"));
        assertEquals(3, dict.get("face").getHeight());
        // get on a key that was never added raises KEY_NOT_FOUND.
        assertError(ImageError.KEY_NOT_FOUND, () -> dict.get("other"));
    }
}
