/*
 * Builds trusted-list XML in memory and checks Lotl's lookups. It covers a territory's list
 * location by type or mime type, the manifest location, the log they leave and getIsTsl. It also
 * covers the error codes for absent pointers, malformed lists and empty input.
 */
package eu.id3.bioseal;

import static eu.id3.bioseal.SealVerificationTest.expect;
import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class LotlTest {

    /**
     * Prefix of every TSLType; the short type names in the tests are appended to it.
     */
    private static final String TYPE = "http://uri.etsi.org/TrstSvc/TrustedList/TSLType/";

    /** A list in the published layout: its own type and pointers of (location, territory, type, mime type). */
    static byte[] list(String ownType, String... pointers) {
        // Pointers come in groups of four strings; a count that is not a multiple of four throws
        // ArrayIndexOutOfBoundsException.
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\"?>\n<tsl:TrustServiceStatusList"
                + " xmlns:tsl=\"http://uri.etsi.org/02231/v2#\" xmlns:add=\"http://uri.etsi.org/02231/v2/additionaltypes#\">"
                + "<tsl:SchemeInformation><tsl:TSLVersionIdentifier>5</tsl:TSLVersionIdentifier><tsl:TSLType>" + TYPE + ownType
                + "</tsl:TSLType><tsl:SchemeTerritory>EU</tsl:SchemeTerritory><tsl:PointersToOtherTSL>");
        for (int i = 0; i < pointers.length; i += 4) {
            // Each location is written with spaces around it; the expected URLs below have none,
            // so the lookups must trim them.
            s.append("<tsl:OtherTSLPointer><tsl:TSLLocation> ").append(pointers[i]).append(" </tsl:TSLLocation>")
                    .append("<tsl:AdditionalInformation><tsl:OtherInformation><tsl:TSLType>").append(TYPE + pointers[i + 2])
                    .append("</tsl:TSLType></tsl:OtherInformation><tsl:OtherInformation><tsl:SchemeTerritory>")
                    .append(pointers[i + 1]).append("</tsl:SchemeTerritory></tsl:OtherInformation>")
                    .append("<tsl:OtherInformation><add:MimeType>").append(pointers[i + 3])
                    .append("</add:MimeType></tsl:OtherInformation></tsl:AdditionalInformation></tsl:OtherTSLPointer>");
        }
        return s.append("</tsl:PointersToOtherTSL></tsl:SchemeInformation></tsl:TrustServiceStatusList>")
                .toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * FR has three pointers: a PDF generic list, an XML generic list and an XML BiosealGeneric
     * list. DE has one XML generic list, and EU points to the JSON manifest.
     */
    static final byte[] LOTL = list("EUlistofthelists",
            "https://fr.example/tsl.pdf", "FR", "EUgeneric", "application/pdf",
            "https://fr.example/tsl.xml", "FR", "EUgeneric", "application/vnd.etsi.tsl+xml",
            "https://fr.example/seals.xml", "FR", "BiosealGeneric", "application/vnd.etsi.tsl+xml",
            "https://de.example/tsl.xml", "DE", "EUgeneric", "application/vnd.etsi.tsl+xml",
            "https://eu.example/manifest.json", "EU", "BiosealManifest", "application/json");

    @Test
    public void urlsOfTerritoriesAndTheManifest() throws Exception {
        try (Lotl lotl = new Lotl()) {
            // The PDF pointer comes first, but the XML one is chosen for the generic type.
            assertEquals("https://fr.example/tsl.xml", lotl.getUrl(LOTL, "FR", "EUgeneric"));
            // False because LOTL's own type is EUlistofthelists; the list at the end of this test
            // has type EUgeneric and gives true.
            assertFalse(lotl.getIsTsl());
            // Territory matching ignores case, and the full type URI works as well as its short
            // name.
            assertEquals("https://de.example/tsl.xml", lotl.getUrl(LOTL, "de", TYPE + "EUgeneric"));
            assertEquals("https://fr.example/seals.xml", lotl.getUrl(LOTL, "FR", "BiosealGeneric"));
            // An empty type falls back to the generic XML list, and a mime type in the type
            // argument selects by mime type.
            assertEquals("https://fr.example/tsl.xml", lotl.getUrl(LOTL, "FR", ""));
            assertEquals("https://fr.example/tsl.pdf", lotl.getUrl(LOTL, "FR", "application/pdf"));
            assertEquals("https://eu.example/manifest.json", lotl.getManifestUrl(LOTL));
            try (Log log = lotl.getLog()) {
                // By now the log holds two items, the second naming the manifest location.
                assertEquals(2, log.getCount());
                assertTrue(log.get(1).getMessage().contains("https://eu.example/manifest.json"));
            }
            assertEquals("https://x.example/lotl.xml",
                    lotl.getUrl(list("EUgeneric", "https://x.example/lotl.xml", "EU", "EUlistofthelists", "text/xml"), "EU", null));
            assertTrue(lotl.getIsTsl());
        }
    }

    @Test
    public void missingPointersAndBadListsAreErrorsInTheLog() throws Exception {
        try (Lotl lotl = new Lotl()) {
            // IT has no pointer at all; DE, below, has one, but not of type BiosealGeneric.
            expect(BiosealError.RESOURCE_NOT_FOUND, () -> lotl.getUrl(LOTL, "IT", "EUgeneric"));
            try (Log log = lotl.getLog(); LogItem last = log.get(log.getCount() - 1)) {
                assertEquals(LogItemType.ERROR, last.getItemType());
                assertEquals(BiosealError.RESOURCE_NOT_FOUND, last.getErrorCode());
                assertTrue(last.getMessage().contains("IT"));
            }
            expect(BiosealError.RESOURCE_NOT_FOUND, () -> lotl.getUrl(LOTL, "DE", "BiosealGeneric"));
            expect(BiosealError.RESOURCE_NOT_FOUND, () -> lotl.getManifestUrl(list("EUlistofthelists")));
            // Malformed XML and well-formed XML with another root both give BAD_INPUT_LOTL, while
            // empty input is INVALID_PARAMETER.
            expect(BiosealError.BAD_INPUT_LOTL, () -> lotl.getManifestUrl("<a><b></a>".getBytes()));
            expect(BiosealError.BAD_INPUT_LOTL, () -> lotl.getUrl("<Other/>".getBytes(), "FR", ""));
            expect(BiosealError.INVALID_PARAMETER, () -> lotl.getManifestUrl(new byte[0]));
        }
    }
}
