/*
 * Checks FaceMatcher scores on templates built by FaceTemplateTest.template from drawn subjects,
 * where the last argument picks the subject and the others place and size it. One test compares
 * single templates, and lists of templates with pooling. The other searches a FaceTemplateDict for
 * the best candidates. Errors are checked through FaceDetectorTest.fails.
 */
package eu.id3.face;

import static eu.id3.face.FaceDetectorTest.fails;
import static eu.id3.face.FaceTemplateTest.template;
import static org.junit.Assert.*;

import org.junit.Test;

public class FaceMatcherTest {

    @Test
    public void sameSubjectScoresHighAndOthersLow() {
        FaceMatcher matcher = new FaceMatcher();
        FaceTemplate alice = template(100, 50, 100, 0);
        FaceTemplate aliceMoved = template(140, 70, 92, 0);
        FaceTemplate bob = template(100, 50, 100, 1);
        int self = matcher.compareTemplates(alice, alice);
        int same = matcher.compareTemplates(alice, aliceMoved);
        int other = matcher.compareTemplates(alice, bob);
        // Identical templates score 10000. A moved and resized drawing of subject 0 must land
        // between that and the FMR10000 threshold, while subject 1 stays under FMR100.
        assertEquals(10000, self);
        assertTrue(same < self && same > FaceMatcherThreshold.FMR10000.getValue());
        assertTrue(other < FaceMatcherThreshold.FMR100.getValue());
        // Swapping the arguments gives the same score.
        assertEquals(same, matcher.compareTemplates(aliceMoved, alice));

        FaceTemplateList probes = new FaceTemplateList();
        probes.add(alice);
        FaceTemplateList gallery = new FaceTemplateList();
        gallery.add(aliceMoved);
        gallery.add(bob);
        // With one probe and two gallery entries, MAXIMUM returns the better pair score. AVERAGE
        // must be within 1 of the mean, so scores of 8000 and 1000 would give about 4500.
        assertEquals(same, matcher.compareTemplateLists(probes, gallery, PoolingMethod.MAXIMUM));
        assertEquals((same + other) / 2.0, matcher.compareTemplateLists(probes, gallery, PoolingMethod.AVERAGE), 1);
        // An empty gallery is an invalid parameter rather than a zero score.
        fails(FaceError.INVALID_PARAMETER, () -> matcher.compareTemplateLists(probes, new FaceTemplateList(), PoolingMethod.AVERAGE));
    }

    @Test
    public void searchGivesTheBestCandidatesInOrder() {
        FaceTemplateDict dict = new FaceTemplateDict();
        dict.add("bob", template(100, 50, 100, 1));
        dict.add("alice", template(140, 70, 92, 0));
        dict.add("carol", template(60, 30, 150, 3));
        FaceCandidateList found = new FaceCandidateList();
        // Asks for the best 2 of 3 entries. alice is subject 0 like the probe, so it must come
        // first, and the scores fall in list order.
        new FaceMatcher().searchTemplate(dict, template(100, 50, 100, 0), 2, found);
        assertEquals(2, found.getCount());
        assertEquals("alice", found.get(0).getId());
        assertTrue(found.get(0).getScore() > found.get(1).getScore());
        // A candidate count of 0 is rejected.
        fails(FaceError.INVALID_PARAMETER, () -> new FaceMatcher().searchTemplate(dict, template(100, 50, 100, 0), 0, found));
    }
}
