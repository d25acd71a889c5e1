package eu.id3.finger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.machinezoo.sourceafis.FingerprintCompatibility;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.junit.Test;

/** Finger templates from images, their layouts, pruning and card data. */
public class FingerTemplateTest {

    /**
     * A fingerprint-like picture (light background): an oval of ridges bent around a centre, with
     * ridges ending and splitting at the points of a pattern; dx, dy shift the whole print.
     */
    static FingerImage print(int pattern, int dx, int dy) {
        return FingerImage.fromRawBuffer(pixels(pattern, dx, dy), 320, 400, 320, PixelFormat.GRAYSCALE_8_BITS, PixelFormat.GRAYSCALE_8_BITS);
    }

    /** The gray pixels of print(), 320 x 400. */
    static byte[] pixels(int pattern, int dx, int dy) {
        int w = 320;
        int h = 400;
        Random rnd = new Random(pattern);
        double period = pattern == 1 ? 9 : 11;
        double aspect = pattern == 1 ? 1.3 : 0.8;
        double[][] points = new double[30][];
        for (int i = 0; i < points.length; i++) {
            points[i] = new double[] {rnd.nextInt(180) - 90, rnd.nextInt(260) - 130, rnd.nextBoolean() ? 1 : -1};
        }
        byte[] px = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double u = x - 160 - dx;
                double v = y - 200 - dy;
                double value = 225;
                if (u * u / (120 * 120) + v * v / (165 * 165) < 1) {
                    double phase = Math.hypot(u, (v + 60) * aspect) / period + u / 40;
                    for (double[] p : points) {
                        phase += p[2] * Math.atan2(v - p[1], u - p[0]) / (2 * Math.PI);
                    }
                    value = 128 + 100 * Math.cos(2 * Math.PI * phase);
                }
                px[y * w + x] = (byte) value;
            }
        }
        return px;
    }

    static FingerTemplate template(int pattern, int dx, int dy) {
        try (FingerExtractor extractor = new FingerExtractor(); FingerImage image = print(pattern, dx, dy)) {
            return extractor.createTemplate(image);
        }
    }

    /** x, y, type, quality, angle of each minutia. */
    static List<float[]> minutiae(FingerTemplate t) {
        List<float[]> out = new ArrayList<>();
        for (FingerMinutia m : t.getMinutiaList()) {
            out.add(new float[] {m.getX(), m.getY(), m.getRidgeType().getValue(), m.getQuality(), m.getAngle()});
        }
        return out;
    }

    static void assertError(FingerError error, Runnable r) {
        try {
            r.run();
            fail("no " + error);
        } catch (FingerException e) {
            assertEquals(error.getValue(), e.getErrorCode());
        }
    }

    @Test
    public void createTemplateGivesTheMinutiaeOfThePrintAtItsResolution() {
        FingerImage image = print(1, 0, 0);
        image.setPosition(FingerPosition.RIGHT_INDEX);
        FingerTemplate t = new FingerExtractor().createTemplate(image);
        List<float[]> ms = minutiae(t);
        assertTrue(ms.size() >= 8);
        for (float[] m : ms) {
            assertTrue(m[0] >= 40 && m[0] < 280 && m[1] >= 35 && m[1] < 365); // within the oval's bounds
            assertTrue(m[2] == 1 || m[2] == 2);
            assertTrue(m[3] > 0 && m[3] <= 100 && m[4] >= 0 && m[4] < 360);
        }
        assertEquals(FingerPosition.RIGHT_INDEX, t.getPosition());
        assertEquals(320, t.getImageWidth());
        assertEquals(400, t.getImageHeight());
        assertTrue(t.getQuality() > 0);

        // the same picture said to be at 1000 dpi: SourceAFIS sees ridges half as wide apart
        image.setResolution(1000);
        FingerTemplate fine = new FingerExtractor().createTemplate(image);
        assertEquals(1000, fine.getHorizontalResolution());
        assertTrue(!java.util.Arrays.deepEquals(ms.toArray(), minutiae(fine).toArray()));
        image.setResolution(20);
        assertError(FingerError.INVALID_RESOLUTION, () -> new FingerExtractor().createTemplate(image));
    }

    @Test
    public void publishedLayoutsGiveBackTheSameMinutiae() throws Exception {
        FingerTemplate t = template(1, 0, 0);
        t.setPosition(FingerPosition.LEFT_THUMB);
        List<float[]> ms = minutiae(t);
        for (FingerTemplateFormat f : new FingerTemplateFormat[] {FingerTemplateFormat.INCITS378_2004, FingerTemplateFormat.INCITS378_2009,
            FingerTemplateFormat.ISO19794_2_2005, FingerTemplateFormat.ISO19794_2_2011}) {
            byte[] buf = t.toBuffer(f);
            assertEquals(f + " read by SourceAFIS", 1, FingerprintCompatibility.importTemplates(buf).size());
            FingerTemplate back = FingerTemplate.fromBuffer(f, buf);
            assertEquals(FingerPosition.LEFT_THUMB, back.getPosition());
            assertEquals(500, back.getHorizontalResolution());
            assertEquals(320, back.getImageWidth());
            List<float[]> read = minutiae(back);
            assertEquals(ms.size(), read.size());
            for (int i = 0; i < ms.size(); i++) {
                assertArrayEquals(f.toString(), ms.get(i), read.get(i), 1.5f);
            }
        }
        File file = File.createTempFile("finger", ".iso");
        t.toFile(FingerTemplateFormat.ISO19794_2_2011, file.getPath());
        assertEquals(ms.size(), FingerTemplate.fromFile(FingerTemplateFormat.ISO19794_2_2011, file.getPath()).getMinutiaList().getCount());
        file.delete();

        assertError(FingerError.INVALID_TEMPLATE_FORMAT, () -> t.toBuffer(FingerTemplateFormat.UNDEFINED));
        assertError(FingerError.INVALID_TEMPLATE_FORMAT, () -> FingerTemplate.fromBuffer(FingerTemplateFormat.ISO19794_2_2005, new byte[] {1, 2, 3}));
        byte[] ansi = t.toBuffer(FingerTemplateFormat.INCITS378_2004);
        assertError(FingerError.INVALID_TEMPLATE_FORMAT, () -> FingerTemplate.fromBuffer(FingerTemplateFormat.ISO19794_2_2011, ansi));
        assertError(FingerError.OBJECT_DOES_NOT_EXIST, () -> FingerTemplate.fromFile(FingerTemplateFormat.ISO19794_2_2005, file.getPath()));
    }

    @Test
    public void cardFormatsKeepPositionsInMillimetres() {
        FingerTemplate t = template(2, 0, 0);
        List<float[]> ms = minutiae(t);
        byte[] compact = t.toBuffer(FingerTemplateFormat.COMPACT_CARD_ISO19794_2_2005);
        byte[] normal = t.toBuffer(FingerTemplateFormat.NORMAL_SIZE_COMPACT_CARD_ISO19794_2_2005);
        assertEquals(3 * ms.size(), compact.length);
        assertEquals(5 * ms.size(), normal.length);
        List<float[]> c = minutiae(FingerTemplate.fromBuffer(FingerTemplateFormat.COMPACT_CARD_ISO19794_2_2005, compact));
        List<float[]> n = minutiae(FingerTemplate.fromBuffer(FingerTemplateFormat.NORMAL_SIZE_COMPACT_CARD_ISO19794_2_2005, normal));
        for (int i = 0; i < ms.size(); i++) {
            float[] m = ms.get(i);
            assertEquals(m[0], c.get(i)[0], 1.01f); // 0.1 mm is about 2 pixels at 500 dpi
            assertEquals(m[1], n.get(i)[1], 0.01f);
            assertEquals(m[2], c.get(i)[2], 0);
            assertEquals(0, Math.abs(((m[4] - n.get(i)[4]) + 540) % 360 - 180), 0.8f);
        }
        assertError(FingerError.INVALID_TEMPLATE_FORMAT,
            () -> FingerTemplate.fromBuffer(FingerTemplateFormat.COMPACT_CARD_ISO19794_2_2005, new byte[] {1, 2}));

        byte[] bdt = t.toBdt();
        assertEquals(0x7F, bdt[0] & 0xFF);
        assertEquals(0x2E, bdt[1]);
        assertArrayEquals(compact, java.util.Arrays.copyOfRange(bdt, bdt.length - compact.length, bdt.length));
        byte[] bit = t.toBit(1, 0x0101, 0x0005);
        assertEquals(0x7F, bit[0] & 0xFF);
        assertEquals(0x60, bit[1]);
        assertTrue(new String(bit, java.nio.charset.StandardCharsets.ISO_8859_1).contains("\u0087\u0002\u0001\u0001\u0088\u0002\u0000\u0005"));
    }

    @Test
    public void pruneDropsMinutiaeUnderTheQualityAndOrdersTheRest() {
        FingerTemplate t = template(1, 0, 0);
        List<float[]> ms = minutiae(t);
        float[] q = new float[ms.size()];
        for (int i = 0; i < q.length; i++) {
            q[i] = ms.get(i)[3];
        }
        java.util.Arrays.sort(q);
        int threshold = (int) q[q.length / 2];
        long kept = ms.stream().filter(m -> m[3] >= threshold).count();
        assertTrue(threshold > q[0]);

        t.prune(PruningMethod.BY_QUALITY, threshold);
        List<float[]> byQuality = minutiae(t);
        assertEquals(kept, byQuality.size());
        for (int i = 1; i < byQuality.size(); i++) {
            assertTrue(byQuality.get(i - 1)[3] >= byQuality.get(i)[3]);
        }
        t.prune(PruningMethod.BY_YX, 0);
        List<float[]> byYx = minutiae(t);
        assertEquals(kept, byYx.size());
        for (int i = 1; i < byYx.size(); i++) {
            float[] a = byYx.get(i - 1);
            float[] b = byYx.get(i);
            assertTrue(a[1] < b[1] || a[1] == b[1] && a[0] <= b[0]);
        }
        assertError(FingerError.INVALID_PARAMETER, () -> t.prune(PruningMethod.BY_QUALITY, 101));
    }
}
