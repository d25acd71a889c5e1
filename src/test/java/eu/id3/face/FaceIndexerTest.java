/*
 * Builds FaceIndexer instances, fills them with templates from FaceTemplateTest.template(), and
 * checks search order, capacity limits, id errors, file persistence and format checks. ids()
 * reduces a candidate list to its ids in order so that results compare as one string. fails()
 * comes from FaceDetectorTest.
 */
package eu.id3.face;

import static eu.id3.face.FaceDetectorTest.fails;
import static eu.id3.face.FaceTemplateTest.template;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class FaceIndexerTest {

    private static String ids(FaceCandidateList list) {
        StringBuilder s = new StringBuilder();
        for (FaceCandidate c : list) {
            s.append(c.getId()).append(' ');
        }
        // trim drops the trailing space; an empty list gives an empty string.
        return s.toString().trim();
    }

    @Test
    public void indexedTemplatesAreSearchedByScore() throws Exception {
        // Room for three templates, all of format V9A.
        FaceIndexer index = FaceIndexer.create(3, FaceTemplateFormat.V9A);
        FaceTemplate alice = template(100, 50, 100, 0);
        index.addTemplate(template(140, 70, 92, 0), "alice");
        index.addTemplate(template(100, 50, 100, 1), "bob");
        assertEquals(2, index.getTemplateCount());
        assertEquals("alice bob", ids(index.searchTemplate(alice, 5)));
        // A limit of 1 keeps only the best candidate.
        assertEquals("alice", ids(index.searchTemplate(alice, 1)));
        fails(FaceError.INDEXER_ID_ALREADY_EXISTS, () -> index.addTemplate(alice, "bob"));
        index.addTemplate(alice, "alice2");
        // Adding alice2 brought the count to 3, the capacity.
        fails(FaceError.INDEXER_FULL, () -> index.addTemplate(alice, "alice3"));
        index.resize(4);
        index.addTemplate(alice, "alice3");
        // Four templates are stored, so shrinking to 3 is refused.
        fails(FaceError.INVALID_PARAMETER, () -> index.resize(3));
        index.deleteTemplate("alice3");
        fails(FaceError.INDEXER_ID_NOT_FOUND, () -> index.deleteTemplate("alice3"));
        fails(FaceError.INDEXER_ID_NOT_FOUND, () -> index.getTemplate("nobody"));
        // The template read back compares at 10000 with the one added, so the index kept its data.
        assertEquals(10000, new FaceMatcher().compareTemplates(alice, index.getTemplate("alice2")));

        File file = File.createTempFile("faces", ".idx");
        file.deleteOnExit();
        index.toFile(file.getPath());
        // The reloaded index keeps its format, its capacity of 4 and its search results.
        FaceIndexer back = FaceIndexer.fromFile(file.getPath());
        assertEquals(FaceTemplateFormat.V9A, back.getFormat());
        assertEquals(4, back.getMaximumTemplateCount());
        assertEquals(ids(index.searchTemplate(alice, 5)), ids(back.searchTemplate(alice, 5)));
        // Three bytes are not a valid index file.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        fails(FaceError.INDEXER_INVALID_INDEX_FILE, () -> FaceIndexer.fromFile(file.getPath()));
    }

    @Test
    public void templatesMustFitTheIndex() {
        FaceIndexer index = FaceIndexer.create(2, FaceTemplateFormat.V8A);
        // A template from template() is refused by a V8A index.
        fails(FaceError.INDEXER_INVALID_TEMPLATE_DATA, () -> index.addTemplate(template(100, 50, 100, 0), "v9"));
        fails(FaceError.INVALID_TEMPLATE_FORMAT, () -> FaceIndexer.create(2, FaceTemplateFormat.UNDEFINED));
    }
}
