package eu.id3.finger;

import static eu.id3.finger.FingerTemplateTest.assertError;
import static eu.id3.finger.FingerTemplateTest.minutiae;
import static eu.id3.finger.FingerTemplateTest.template;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;
import org.junit.Test;

/** Job 27: finger image records and template records in the published layouts. */
public class FingerRecordTest {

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
        middle.setResolution(1000);
        record.add(middle);
        for (FingerImageRecordFormat f : new FingerImageRecordFormat[] {FingerImageRecordFormat.INCITS381_2004,
            FingerImageRecordFormat.ISO19794_4_2005, FingerImageRecordFormat.ISO19794_4_2011}) {
            for (FingerImageCompressionAlgorithm c : new FingerImageCompressionAlgorithm[] {FingerImageCompressionAlgorithm.NONE,
                FingerImageCompressionAlgorithm.PNG}) {
                FingerImageRecord back = FingerImageRecord.fromBuffer(f, record.toBuffer(f, c, 0));
                assertEquals(2, back.getCount());
                for (int i = 0; i < 2; i++) {
                    assertEquals(320, back.get(i).getWidth());
                    assertEquals(record.get(i).getPosition(), back.get(i).getPosition());
                    assertArrayEquals(f + " " + c, record.get(i).getData(), back.get(i).getData());
                }
                // the 2005 layouts hold one resolution for the record, the 2011 one a resolution a finger
                assertEquals(f == FingerImageRecordFormat.ISO19794_4_2011 ? 1000 : 500, back.get(1).getHorizontalResolution());
            }
        }
        File file = File.createTempFile("fingers", ".fir");
        record.toFile(FingerImageRecordFormat.ISO19794_4_2005, FingerImageCompressionAlgorithm.NONE, 0, file.getPath());
        assertArrayEquals(record.get(1).getData(), FingerImageRecord.fromFile(FingerImageRecordFormat.ISO19794_4_2005, file.getPath()).get(1).getData());
        file.delete();

        assertError(FingerError.NOT_SUPPORTED_AN2K_TRANSACTION, () -> record.toBuffer(
            FingerImageRecordFormat.AN2K_2011_TRANSACTION_TRADITIONAL_ENCODING, FingerImageCompressionAlgorithm.NONE, 0));
        assertError(FingerError.FUNCTION_NOT_IMPLEMENTED,
            () -> record.toBuffer(FingerImageRecordFormat.ISO19794_4_2005, FingerImageCompressionAlgorithm.JPEG2000, 0));
        assertError(FingerError.INVALID_PARAMETER, () -> FingerImageRecord.fromBuffer(FingerImageRecordFormat.ISO19794_4_2011, new byte[20]));
    }

    @Test
    public void templateRecordsGiveBackTheSameFingers() throws Exception {
        FingerTemplateRecord record = new FingerTemplateRecord();
        record.add(template(1, 0, 0));
        FingerTemplate ring = template(2, 0, 0);
        ring.setPosition(FingerPosition.LEFT_RING);
        record.add(ring);
        for (FingerTemplateFormat f : new FingerTemplateFormat[] {FingerTemplateFormat.INCITS378_2004, FingerTemplateFormat.INCITS378_2009,
            FingerTemplateFormat.ISO19794_2_2005, FingerTemplateFormat.ISO19794_2_2011}) {
            FingerTemplateRecord back = FingerTemplateRecord.fromBuffer(f, record.toBuffer(f));
            assertEquals(2, back.getCount());
            assertEquals(FingerPosition.LEFT_RING, back.get(1).getPosition());
            for (int i = 0; i < 2; i++) {
                List<float[]> a = minutiae(record.get(i));
                List<float[]> b = minutiae(back.get(i));
                assertEquals(a.size(), b.size());
                assertEquals(a.get(a.size() - 1)[0], b.get(b.size() - 1)[0], 0);
            }
        }
        File file = File.createTempFile("fingers", ".fmr");
        record.toFile(FingerTemplateFormat.INCITS378_2009, file.getPath());
        assertEquals(2, FingerTemplateRecord.fromFile(FingerTemplateFormat.INCITS378_2009, file.getPath()).getCount());
        file.delete();
        assertError(FingerError.INVALID_TEMPLATE_FORMAT, () -> record.toBuffer(FingerTemplateFormat.COMPACT_CARD_ISO19794_2_2005));
    }
}
