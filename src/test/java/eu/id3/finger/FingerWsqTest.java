/*
 * Encodes drawn gray prints to WSQ and decodes them back, through a buffer and through a file. It
 * checks size, pixel format, resolution and every pixel within 2 gray levels. The second test
 * feeds truncated, padded, altered, empty and non-WSQ data to the decoder and expects the
 * parameter error each time. It also checks that the encoder refuses a zero resolution and colour
 * input. Pixels and sizes come from the NFIQ test helpers.
 */
package eu.id3.finger;

import static eu.id3.finger.FingerNfiqTest.H;
import static eu.id3.finger.FingerNfiqTest.W;
import static eu.id3.finger.FingerNfiqTest.image;
import static eu.id3.finger.FingerNfiqTest.print;
import static eu.id3.finger.FingerTemplateTest.assertError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FingerWsqTest {

    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so written files
     * never outlive a test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Checks the size and 8-bit gray format, the given resolution on both axes, and each pixel
     * within 2 gray levels of the source.
     */
    static void assertSamePrint(byte[] pixels, FingerImage decoded, int resolution) {
        assertEquals(W, decoded.getWidth());
        assertEquals(H, decoded.getHeight());
        assertEquals(PixelFormat.GRAYSCALE_8_BITS, decoded.getPixelFormat());
        assertEquals(resolution, decoded.getHorizontalResolution());
        assertEquals(resolution, decoded.getVerticalResolution());
        byte[] data = decoded.getData();
        for (int i = 0; i < pixels.length; i++) {
            assertTrue("pixel " + i, Math.abs((data[i] & 0xff) - (pixels[i] & 0xff)) <= 2);
        }
    }

    @Test
    public void encodedPrintDecodesToSameSizeResolutionAndPixels() throws Exception {
        byte[] pixels = print(9);
        byte[] wsq = FingerWsq.encodeToBuffer(image(pixels), 500);
        // WSQ must at least halve the raw size: fewer than 21504 bytes for 192 x 224 = 43008
        // pixels.
        assertTrue(wsq.length < pixels.length / 2);
        assertSamePrint(pixels, FingerWsq.decodeFromBuffer(wsq), 500);

        String file = new File(dir.getRoot(), "print.wsq").getPath();
        // The file path encodes at 1000, and the decoded image must report 1000 on both axes.
        FingerWsq.encodeToFile(image(pixels), 1000, file);
        assertSamePrint(pixels, FingerWsq.decodeFromFile(file), 1000);
    }

    @Test
    public void otherDataAndBadInputGiveTheLibraryError() throws Exception {
        byte[] wsq = FingerWsq.encodeToBuffer(image(print(9)), 500);
        byte[] wrongMagic = wsq.clone();
        wrongMagic[0] = 'X';
        byte[] garbled = wsq.clone();
        // XOR with 0x55 flips four bits of byte 30.
        garbled[30] ^= 0x55;
        // Half the stream, one extra zero byte, a wrong first byte, a flipped byte, 100 zero bytes
        // and an empty array are all rejected the same way.
        for (byte[] data : new byte[][] {Arrays.copyOf(wsq, wsq.length / 2), Arrays.copyOf(wsq, wsq.length + 1), wrongMagic,
                garbled, new byte[100], new byte[0]}) {
            assertError(FingerError.INVALID_PARAMETER, () -> FingerWsq.decodeFromBuffer(data));
        }
        File file = dir.newFile("not.wsq");
        Files.write(file.toPath(), "not a print".getBytes("UTF-8"));
        assertError(FingerError.INVALID_PARAMETER, () -> FingerWsq.decodeFromFile(file.getPath()));
        // A missing file gives the same parameter error as a file with the wrong content.
        assertError(FingerError.INVALID_PARAMETER, () -> FingerWsq.decodeFromFile(file.getPath() + ".missing"));

        // A zero resolution is refused when encoding.
        assertError(FingerError.INVALID_RESOLUTION, () -> FingerWsq.encodeToBuffer(image(print(9)), 0));
        FingerImage colour = FingerImage.fromRawBuffer(new byte[W * H * 3], W, H, W * 3, PixelFormat.RGB_24_BITS,
                PixelFormat.RGB_24_BITS);
        // WSQ takes only 8-bit gray, so a 24-bit RGB image is refused with the pixel-format error.
        assertError(FingerError.INVALID_PIXEL_FORMAT, () -> FingerWsq.encodeToBuffer(colour, 500));
    }
}
