/*
 * Round-trips finger image records and template records through the supported record layouts. It
 * checks that positions, pixels, resolutions and minutiae come back. Images come from the shared
 * print helper with a position set, templates from the shared template helper, and each record is
 * read back with the same layout it was written in. Other tests cover lossy WSQ and JPEG 2000
 * within a pixel-error bound, the quality id in the INCITS 381 2009 layout, and the error codes
 * for unsupported layouts, compressions and short data.
 */
package eu.id3.finger;

import static eu.id3.finger.FingerTemplateTest.assertError;
import static eu.id3.finger.FingerTemplateTest.minutiae;
import static eu.id3.finger.FingerTemplateTest.template;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Test;

/** Finger image records and template records in the published layouts. */
public class FingerRecordTest {

    /**
     * Tags a drawn print with a finger position, so the round trip can check that positions
     * survive.
     */
    private static FingerImage image(int pattern, FingerPosition position) {
        FingerImage image = FingerTemplateTest.print(pattern, 0, 0);
        image.setPosition(position);
        return image;
    }

    @Test
    public void imageRecordsGiveBackTheSameFingers() throws Exception {
        FingerImageRecord record = new FingerImageRecord();
        record.add(image(1, FingerPosition.RIGHT_INDEX));
        FingerImage middle = image(2, FingerPosition.RIGHT_MIDDLE);
        // Only the second finger gets 1000, to see which layouts keep a resolution for each
        // finger.
        middle.setResolution(1000);
        record.add(middle);
        for (FingerImageRecordFormat f : new FingerImageRecordFormat[] {FingerImageRecordFormat.INCITS381_2004,
            FingerImageRecordFormat.ISO19794_4_2005, FingerImageRecordFormat.ISO19794_4_2011}) {
            for (FingerImageCompressionAlgorithm c : new FingerImageCompressionAlgorithm[] {FingerImageCompressionAlgorithm.NONE,
                FingerImageCompressionAlgorithm.PNG}) {
                // Every layout and compression pair is written to a buffer and read back with the
                // same layout.
                FingerImageRecord back = FingerImageRecord.fromBuffer(f, record.toBuffer(f, c, 0));
                assertEquals(2, back.getCount());
                for (int i = 0; i < 2; i++) {
                    // The drawn prints are 320 pixels wide.
                    assertEquals(320, back.get(i).getWidth());
                    assertEquals(record.get(i).getPosition(), back.get(i).getPosition());
                    // Pixels must match exactly, so both no compression and PNG must be lossless
                    // here.
                    assertArrayEquals(f + " " + c, record.get(i).getData(), back.get(i).getData());
                }
                // the 2005 layouts hold one resolution for the record, the 2011 one a resolution a finger
                assertEquals(f == FingerImageRecordFormat.ISO19794_4_2011 ? 1000 : 500, back.get(1).getHorizontalResolution());
            }
        }
        // A file round trip in the 2005 layout, checked on the second finger's pixels.
        File file = File.createTempFile("fingers", ".fir");
        record.toFile(FingerImageRecordFormat.ISO19794_4_2005, FingerImageCompressionAlgorithm.NONE, 0, file.getPath());
        assertArrayEquals(record.get(1).getData(), FingerImageRecord.fromFile(FingerImageRecordFormat.ISO19794_4_2005, file.getPath()).get(1).getData());
        file.delete();

        // Writing an AN2K transaction is refused with its own code, while packed compression is
        // reported as not implemented.
        assertError(FingerError.NOT_SUPPORTED_AN2K_TRANSACTION, () -> record.toBuffer(
            FingerImageRecordFormat.AN2K_2011_TRANSACTION_TRADITIONAL_ENCODING, FingerImageCompressionAlgorithm.NONE, 0));
        assertError(FingerError.FUNCTION_NOT_IMPLEMENTED,
            () -> record.toBuffer(FingerImageRecordFormat.ISO19794_4_2005, FingerImageCompressionAlgorithm.PACKED, 0));
        // Twenty zero bytes are not a valid 2011 record and give a parameter error.
        assertError(FingerError.INVALID_PARAMETER, () -> FingerImageRecord.fromBuffer(FingerImageRecordFormat.ISO19794_4_2011, new byte[20]));
    }

    @Test
    public void imageRecordsCompressWithWsqAndJpeg2000() {
        FingerImageRecord record = new FingerImageRecord();
        record.add(image(1, FingerPosition.RIGHT_INDEX));
        // Keeps the raw pixels to compare with each decoded image.
        byte[] px = record.get(0).getData();
        for (FingerImageCompressionAlgorithm c : new FingerImageCompressionAlgorithm[] {FingerImageCompressionAlgorithm.WSQ,
            FingerImageCompressionAlgorithm.JPEG2000}) {
            byte[] data = record.toBuffer(FingerImageRecordFormat.ISO19794_4_2011, c, 0);
            FingerImage back = FingerImageRecord.fromBuffer(FingerImageRecordFormat.ISO19794_4_2011, data).get(0);
            assertEquals(c, back.getCompressionAlgorithm());
            byte[] got = back.getData();
            long error = 0;
            // Sums absolute pixel differences; masking with 0xFF reads each byte as 0..255 instead
            // of a signed value.
            for (int i = 0; i < px.length; i++) {
                error += Math.abs((px[i] & 0xFF) - (got[i] & 0xFF));
            }
            // Each codec must shrink the data below the raw size and keep the mean error at most 2
            // gray levels. For 320 x 400 = 128000 pixels, that is a summed error of at most
            // 256000.
            assertTrue(c + " " + data.length, data.length < px.length && error <= 2L * px.length);
        }
    }

    @Test
    public void incits381Of2009KeepsTheQualityBlock() {
        FingerImageRecord record = new FingerImageRecord();
        FingerImage image = image(1, FingerPosition.LEFT_INDEX);
        // A quality algorithm id that the 2009 layout must carry through.
        image.setQualityAlgorithmId(3);
        record.add(image);
        byte[] data = record.toBuffer(FingerImageRecordFormat.INCITS381_2009, FingerImageCompressionAlgorithm.NONE, 0);
        // The header opens with the FIR magic and the version 020, each followed by a zero byte.
        assertEquals("FIR\0" + "020\0", new String(data, 0, 8, StandardCharsets.ISO_8859_1));
        FingerImage back = FingerImageRecord.fromBuffer(FingerImageRecordFormat.INCITS381_2009, data).get(0);
        assertEquals(FingerPosition.LEFT_INDEX, back.getPosition());
        assertEquals(3, back.getQualityAlgorithmId());
        assertArrayEquals(image.getData(), back.getData());
    }

    @Test
    public void templateRecordsGiveBackTheSameFingers() throws Exception {
        FingerTemplateRecord record = new FingerTemplateRecord();
        record.add(template(1, 0, 0));
        // The second template gets the left ring position, which every layout must keep.
        FingerTemplate ring = template(2, 0, 0);
        ring.setPosition(FingerPosition.LEFT_RING);
        record.add(ring);
        for (FingerTemplateFormat f : new FingerTemplateFormat[] {FingerTemplateFormat.INCITS378_2004, FingerTemplateFormat.INCITS378_2009,
            FingerTemplateFormat.ISO19794_2_2005, FingerTemplateFormat.ISO19794_2_2011}) {
            // Each template layout is written to a buffer and read back with the same layout.
            FingerTemplateRecord back = FingerTemplateRecord.fromBuffer(f, record.toBuffer(f));
            assertEquals(2, back.getCount());
            assertEquals(FingerPosition.LEFT_RING, back.get(1).getPosition());
            for (int i = 0; i < 2; i++) {
                List<float[]> a = minutiae(record.get(i));
                List<float[]> b = minutiae(back.get(i));
                assertEquals(a.size(), b.size());
                // Minutia order must be kept: the last minutia's x must come back equal, with zero
                // tolerance.
                assertEquals(a.get(a.size() - 1)[0], b.get(b.size() - 1)[0], 0);
            }
        }
        File file = File.createTempFile("fingers", ".fmr");
        // A file round trip in the INCITS 378 2009 layout, checked by the template count.
        record.toFile(FingerTemplateFormat.INCITS378_2009, file.getPath());
        assertEquals(2, FingerTemplateRecord.fromFile(FingerTemplateFormat.INCITS378_2009, file.getPath()).getCount());
        file.delete();
        // The compact card layout is refused for a whole record, though single templates can be
        // written in it.
        assertError(FingerError.INVALID_TEMPLATE_FORMAT, () -> record.toBuffer(FingerTemplateFormat.COMPACT_CARD_ISO19794_2_2005));
    }
}
