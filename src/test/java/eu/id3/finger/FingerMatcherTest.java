/*
 * Checks the template matcher on drawn prints. A shifted copy of the same print must score at
 * least the FMR10000 threshold and another print less than FMR100. Detailed results must pair
 * minutiae that lie the shift apart. Record comparison must cross-pair probes with their own
 * references when asked, and a rotation limit must turn a 12-degree turn into a zero score.
 */
package eu.id3.finger;

import static eu.id3.finger.FingerTemplateTest.template;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import org.junit.Test;

/** Comparing finger templates and template records. */
public class FingerMatcherTest {

    /**
     * JUnit makes a new test object for each test method, so setMaximumRotation in one test never
     * reaches the others.
     */
    private final FingerMatcher matcher = new FingerMatcher();

    @Test
    public void samePrintScoresHighAndAnotherLow() {
        FingerTemplate ref = template(1, 0, 0);
        // Print 1 moved by 10 and 6 pixels.
        int same = matcher.compareTemplates(ref, template(1, 10, 6));
        int other = matcher.compareTemplates(ref, template(2, 0, 0));
        assertTrue("same " + same, same >= FingerMatcherThreshold.FMR10000.getValue());
        assertTrue("other " + other, other < FingerMatcherThreshold.FMR100.getValue());
        // An empty template gives a score of exactly zero, not an error.
        assertEquals(0, matcher.compareTemplates(ref, new FingerTemplate()));
    }

    @Test
    public void detailsPairMinutiaeThatLieTheShiftApart() {
        FingerTemplate ref = template(1, 0, 0);
        FingerTemplate probe = template(1, 10, 6);
        probe.prune(PruningMethod.BY_YX, 0); // an order of its own: pairs still index the template's list
        FingerMatchDetails d = matcher.compareTemplatesInDetails(ref, probe);
        // The detailed comparison must give the same score as the plain one.
        assertEquals(matcher.compareTemplates(ref, probe), d.getScore());
        FingerMinutiaPairList pairs = d.getMinutiaPairList();
        assertTrue(pairs.getCount() >= 4);
        FingerMinutiaList rm = ref.getMinutiaList();
        FingerMinutiaList pm = probe.getMinutiaList();
        for (FingerMinutiaPair p : pairs) {
            FingerMinutia r = rm.get(p.referenceIndex);
            FingerMinutia q = pm.get(p.probeIndex);
            // Each pair's probe minutia must lie (10, 6) from its reference minutia, within 4
            // pixels on each axis.
            assertEquals(r.getX() + 10, q.getX(), 4);
            assertEquals(r.getY() + 6, q.getY(), 4);
            // A copy made with the copy constructor must be found in a set holding the original,
            // so pairs must be equal and hash alike by value.
            assertTrue(new HashSet<>(List.of(p)).contains(new FingerMinutiaPair(p)));
        }
    }

    @Test
    public void recordsPairEachProbeWithItsReference() {
        FingerTemplateRecord refs = new FingerTemplateRecord();
        refs.add(template(1, 0, 0));
        refs.add(template(2, 0, 0));
        FingerTemplateRecord probes = new FingerTemplateRecord();
        // The probes come in reverse order, with print 2 first, so a right pairing crosses: probe
        // 0 with reference 1 and probe 1 with reference 0.
        probes.add(template(2, -8, 5));
        probes.add(template(1, 6, -4));

        // With true, every result must cross-pair (reference index = 1 - probe index) and score at
        // least FMR10000.
        FingerMatchDetailsList found = matcher.compareTemplateRecords(refs, probes, true);
        assertEquals(2, found.getCount());
        for (int i = 0; i < 2; i++) {
            FingerMatchDetails d = found.get(i);
            assertEquals(1 - d.getIndexInProbe(), d.getIndexInReference());
            assertTrue(d.getScore() >= FingerMatcherThreshold.FMR10000.getValue());
        }
        // With false, result i holds reference i and both scores stay under FMR100. This fits
        // reference i being compared with probe i, which is a different print here.
        FingerMatchDetailsList ranked = matcher.compareTemplateRecords(refs, probes, false);
        assertEquals(2, ranked.getCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(i, ranked.get(i).getIndexInReference());
            assertTrue(ranked.get(i).getScore() < FingerMatcherThreshold.FMR100.getValue());
        }
    }

    @Test
    public void probeTurnedMoreThanTheMaximumRotationIsNoMatch() {
        // Builds a probe from print 1 turned by 12 degrees about the image centre (160, 200).
        byte[] src = FingerTemplateTest.pixels(1, 0, 0);
        byte[] px = new byte[320 * 400];
        double c = Math.cos(Math.toRadians(12));
        double s = Math.sin(Math.toRadians(12));
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 320; x++) {
                // Inverse mapping: each output pixel looks up the source pixel rotated back, so
                // the turned image has no gaps.
                int sx = (int) Math.round(160 + (x - 160) * c + (y - 200) * s);
                int sy = (int) Math.round(200 - (x - 160) * s + (y - 200) * c);
                // Pixels whose source falls outside the image take 225, the background gray of the
                // drawn prints.
                px[y * 320 + x] = sx >= 0 && sy >= 0 && sx < 320 && sy < 400 ? src[sy * 320 + sx] : (byte) 225;
            }
        }
        FingerTemplate probe = new FingerExtractor().createTemplate(
            FingerImage.fromRawBuffer(px, 320, 400, 320, PixelFormat.GRAYSCALE_8_BITS, PixelFormat.GRAYSCALE_8_BITS));
        FingerTemplate ref = template(1, 0, 0);
        // With the default rotation limit, the 12-degree turn still matches.
        assertTrue(matcher.compareTemplates(ref, probe) >= FingerMatcherThreshold.FMR10000.getValue());
        // A limit of 5, below the 12-degree turn, makes the same comparison score zero.
        matcher.setMaximumRotation(5);
        assertEquals(0, matcher.compareTemplates(ref, probe));
    }
}
