/*
 * Exercises the 1:N index. It builds an index from one-template records stored under string keys,
 * then searches it with a shifted copy of one print. The first test checks ranking, the result
 * limit, saving and reloading, a corrupt file and deletion. The second test drives the key,
 * capacity and template checks through their error codes. All templates come from the shared
 * template helper, so both tests depend on the extractor finding minutiae in the drawn prints.
 */
package eu.id3.finger;

import static eu.id3.finger.FingerTemplateTest.assertError;
import static eu.id3.finger.FingerTemplateTest.template;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** Indexing template records for 1:N search. */
public class FingerIndexerTest {

    /**
     * Wraps one extracted template in a fresh record, because the index stores and returns whole
     * records keyed by id.
     */
    private static FingerTemplateRecord record(int pattern, int dx, int dy) {
        FingerTemplateRecord r = new FingerTemplateRecord();
        r.add(template(pattern, dx, dy));
        return r;
    }

    @Test
    public void searchGivesTheKeysByScore() throws Exception {
        FingerIndexer index = FingerIndexer.create(2, FingerDataFormat.MINUTIAE_V3_B);
        index.addTemplateRecord(record(1, 0, 0), "alice");
        index.addTemplateRecord(record(2, 0, 0), "bob");
        // The probe is print 1 moved by 8 and -6 pixels, so it should rank alice's record first
        // even though no minutia sits at the same position.
        FingerTemplateRecord probe = record(1, 8, -6);
        // Asking for up to 5 candidates with only 2 records stored gives back both, ordered from
        // the highest score down.
        FingerCandidateList found = index.searchTemplateRecord(probe, 5, false);
        assertEquals(2, found.getCount());
        assertEquals("alice", found.get(0).getId());
        assertTrue(found.get(0).getScore() > FingerMatcherThreshold.FMR10000.getValue());
        assertTrue(found.get(1).getScore() < found.get(0).getScore());
        // A limit of 1 caps the list at one candidate even though two records are stored.
        assertEquals(1, index.searchTemplateRecord(probe, 1, false).getCount());

        File file = File.createTempFile("fingers", ".idx");
        index.toFile(file.getPath());
        FingerIndexer loaded = FingerIndexer.fromFile(file.getPath());
        assertEquals(FingerDataFormat.MINUTIAE_V3_B, loaded.getFormat());
        assertEquals(2, loaded.getTemplateRecordCount());
        assertEquals("alice", loaded.searchTemplateRecord(probe, 1, false).get(0).getId());
        // Compares the minutia counts of bob's first template before and after the file round
        // trip, so stored templates must come back and not only their keys.
        assertEquals(index.getTemplateRecord("bob").get(0).getMinutiaList().getCount(),
            loaded.getTemplateRecord("bob").get(0).getMinutiaList().getCount());
        // Overwrites the index file with five bytes, so reading it must fail with the index-file
        // error rather than give an empty index.
        Files.write(file.toPath(), new byte[] {1, 2, 3, 4, 5});
        assertError(FingerError.INDEXER_INVALID_INDEX_FILE, () -> FingerIndexer.fromFile(file.getPath()));
        file.delete();

        // Deletes from the reloaded index only; the first index keeps both records.
        loaded.deleteTemplateRecord("alice");
        assertEquals("bob", loaded.searchTemplateRecord(probe, 5, false).get(0).getId());
        // Bob is still returned although he is a different print, so the list holds stored records
        // up to the limit and is not filtered by a threshold.
        assertEquals(1, loaded.searchTemplateRecord(probe, 5, false).getCount());
    }

    @Test
    public void keysCapacityAndTemplatesAreChecked() {
        // With capacity 1 and alice stored, re-adding alice gives the duplicate error rather than
        // the full error, so the key is checked before the capacity.
        FingerIndexer index = FingerIndexer.create(1, FingerDataFormat.MINUTIAE_V3_B);
        index.addTemplateRecord(record(1, 0, 0), "alice");
        assertError(FingerError.INDEXER_ID_ALREADY_EXISTS, () -> index.addTemplateRecord(record(2, 0, 0), "alice"));
        assertError(FingerError.INDEXER_FULL, () -> index.addTemplateRecord(record(2, 0, 0), "bob"));
        // Resizing to zero is refused as a parameter error; growing to 3 then makes room for bob.
        assertError(FingerError.INVALID_PARAMETER, () -> index.resize(0));
        index.resize(3);
        index.addTemplateRecord(record(2, 0, 0), "bob");
        // A record with no templates is refused as invalid template data, and the failed add
        // leaves the count at 2.
        assertError(FingerError.INDEXER_INVALID_TEMPLATE_DATA, () -> index.addTemplateRecord(new FingerTemplateRecord(), "carol"));
        assertError(FingerError.INDEXER_ID_NOT_FOUND, () -> index.deleteTemplateRecord("carol"));
        assertError(FingerError.INDEXER_ID_NOT_FOUND, () -> index.getTemplateRecord("carol"));
        assertEquals(2, index.getTemplateRecordCount());
    }
}
