/*
 * Renders QR, Data Matrix and Aztec codes as PNG or JPEG pictures and checks that BarcodeReader
 * returns exactly the encoded bytes. It also checks that a picture with no code answers false with
 * empty output, and that unreadable and null input fail with distinct errors.
 */
package eu.id3.bioseal;

import static org.junit.Assert.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Test;

public class BarcodeReaderTest {

    /** Binary content, as a seal is: every byte value is kept. */
    static final byte[] DATA = {(byte) 0xDC, 0x03, 0x00, 'F', 'R', 0x7F, (byte) 0x80, (byte) 0xFF, 0x0A, '1', '2', '3'};

    /** A picture of a code, black on white, encoded as PNG or JPEG. */
    static byte[] picture(BarcodeFormat format, byte[] data, String encoding) throws Exception {
        // ISO-8859-1 maps each byte from 0 to 255 to one char and back, so the code holds exactly
        // the bytes of data.
        return picture(format, new String(data, StandardCharsets.ISO_8859_1), "ISO-8859-1", encoding);
    }

    /** A picture of a code of text in a character set. */
    static byte[] picture(BarcodeFormat format, String text, String charset, String encoding) throws Exception {
        // 240 by 240 pixels, with a quiet zone of four modules.
        BitMatrix m = new MultiFormatWriter().encode(text, format, 240, 240,
                Map.of(EncodeHintType.CHARACTER_SET, charset, EncodeHintType.MARGIN, 4));
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // Set modules become black (0) and the rest white.
                image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        return encode(image, encoding);
    }

    static byte[] encode(BufferedImage image, String encoding) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO.write answers false when no writer handles the format name; without this check
        // the test would go on with an empty picture.
        assertTrue(ImageIO.write(image, encoding, out));
        return out.toByteArray();
    }

    @Test
    public void decodesQrDataMatrixAndAztecPictures() throws Exception {
        try (BarcodeReader reader = new BarcodeReader()) {
            for (BarcodeFormat format : new BarcodeFormat[] {BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.AZTEC}) {
                assertTrue(format.name(), reader.decode(picture(format, DATA, "png")));
                assertArrayEquals(format.name(), DATA, reader.getOutputData());
            }
            byte[] text = "DC03FR0000000123".getBytes(StandardCharsets.US_ASCII);
            // JPEG is lossy, and the text code must still decode from it.
            assertTrue(reader.decode(picture(BarcodeFormat.DATA_MATRIX, text, "jpeg")));
            assertArrayEquals(text, reader.getOutputData());
        }
    }

    @Test
    public void aUtf8QrCodeGivesItsBytes() throws Exception {
        try (BarcodeReader reader = new BarcodeReader()) {
            assertTrue(reader.decode(picture(BarcodeFormat.QR_CODE, "Grüße aus Köln", "UTF-8", "png")));
            // The reader returns the code's bytes as they are, UTF-8 here, without turning them
            // back into text.
            assertArrayEquals("Grüße aus Köln".getBytes(StandardCharsets.UTF_8), reader.getOutputData());
        }
    }

    @Test
    public void aPictureWithNoCodeIsFalseAndNoPictureAnError() throws Exception {
        try (BarcodeReader reader = new BarcodeReader()) {
            assertTrue(reader.decode(picture(BarcodeFormat.QR_CODE, DATA, "png")));
            BufferedImage blank = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
            // Comes right after a successful decode: the blank picture gives false and empty
            // output, so the earlier result is not kept.
            assertFalse(reader.decode(encode(blank, "png")));
            assertEquals(0, reader.getOutputData().length);
            // Three bytes that form no picture and a null array fail with different codes.
            SealVerificationTest.expect(BiosealError.INVALID_INPUT_FORMAT, () -> reader.decode(new byte[] {1, 2, 3}));
            SealVerificationTest.expect(BiosealError.INVALID_PARAMETER, () -> reader.decode(null));
        }
    }
}
