/*
 * Checks Bioseal's verification against seals signed by SealMaker: one signer is made for the
 * class, and each test signs fresh seals, passes them to verifyFromString and reads the
 * VerificationResult flags, the decoded header, the certificate information and the log. In these
 * asserts a flag of 1 means a check passed, 0 that it failed and -1 that it was not run. Settings
 * such as signature and governance checking, time zone offset and list URLs change which flags are
 * set; governance inputs are files in the temp directory passed by file URL. expect() asserts that
 * a call throws a given BiosealError.
 */
package eu.id3.bioseal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.util.Base64;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** Verifying seals, their header, certificate and log. */
public class SealVerificationTest {

    /**
     * Made once for the class so keytool runs only once; every test signs fresh seals with it.
     */
    static SealMaker signer;
    static final JSONObject PAYLOAD = new JSONObject().put("name", "DOE").put("age", 42);

    @BeforeClass
    public static void setUp() throws Exception {
        signer = new SealMaker("signer", "digitalSignature");
    }

    /**
     * One line per log item, holding type, error code and message, so tests can search the whole
     * log with contains().
     */
    static String log(Bioseal b) {
        StringBuilder s = new StringBuilder();
        for (LogItem i : b.getLog()) {
            s.append(i.getItemType()).append(' ').append(i.getErrorCode()).append(' ').append(i.getMessage()).append('\n');
        }
        return s.toString();
    }

    @Test
    public void verifiesASealFromTextAndBytes() throws Exception {
        String text = signer.seal(signer.header(), PAYLOAD, null);
        try (Bioseal b = new Bioseal()) {
            VerificationResult r = b.verifyFromString(text);
            // In str() order: governance and its three parts (list of lists, trusted list,
            // manifest) are -1 because governance checking is off by default, and every other
            // check passes.
            assertEquals("1 -1 -1 -1 -1 1 1 1 1", str(r));
            assertEquals(r, b.verifyFromBuffer(text.getBytes(StandardCharsets.UTF_8)));
            assertEquals(BiosealFormat.VDS_ISO_22376_2023, b.getFormat());
            assertEquals(BiosealFormat.VDS_ISO_22376_2023, b.getExtendedFormat());
            assertEquals(4, b.getHeaderVersion());
            assertEquals(7, b.getManifestId());
            assertEquals("VISA TRAVEL FRA AB12 FR01", b.getDocumentType() + " " + b.getDocumentScope() + " "
                + b.getDocumentIssuingCountry() + " " + b.getIssuingAgencyCode() + " " + b.getCertificateAuthorityReference());
            assertEquals(signer.cert.getSerialNumber().toString(16), b.getCertificateIdentifier());
            assertEquals(LocalDate.now().minusDays(1).toString(), b.getDocumentIssuingDate().toString());
            // SIGNED ends in Z; with no time zone offset set, the signature date comes back as the
            // same wall-clock time without it.
            assertEquals(SealMaker.SIGNED.replace("Z", ""), b.getSignatureDate().toString());
            assertEquals(LocalDate.now().plusYears(1).getYear(), b.getExpirationDate().getYear());
            assertFalse(b.getHasPrefix());
            assertNull(b.getPrefix());
            assertFalse(b.getContainsImages() || b.getContainsExtensions() || b.getContainsAuxData());
            assertTrue(log(b).contains("INFORMATION SUCCESS seal signature: passed"));

            CertificateInformation c = b.getCertificateInformation();
            assertEquals("Seal Signer|Test Org|FR|Seals", c.getSubjectCommonName() + "|" + c.getSubjectOrganization() + "|"
                + c.getSubjectCountry() + "|" + c.getSubjectOrganizationalUnit());
            assertEquals(c.getSubjectDistinguishedName(), c.getIssuerDistinguishedName());
            assertEquals(signer.cert.getSerialNumber().toString(16).toUpperCase(), c.getSerialNumberString());
            assertTrue(c.getKeyUsage().contains("digitalSignature"));
            assertTrue(c.getPolicies().contains("1.2.3.4"));
            // Index 1 depends on the order in which keytool writes extensions; the critical flag
            // comes from SealMaker's KU:critical option.
            CertificateExtension e = c.getCertificateExtensionList().get(1);
            assertEquals("2.5.29.15 true", e.getOid() + " " + e.getCritical());
        }
    }

    @Test
    public void failedChecksShowInTheResultAndLog() throws Exception {
        String good = signer.seal(signer.header(), PAYLOAD, null);
        JSONObject expired = signer.header().put("expiryDate", LocalDate.now().minusDays(1).toString());
        try (Bioseal b = new Bioseal()) {
            // Changing the payload after signing breaks the signature.
            VerificationResult r = b.verifyFromString(good.replace("DOE", "ROE"));
            assertEquals(0, r.vdsSignatureVerified);
            assertTrue(log(b).contains("ERROR INVALID_SIGNATURE"));
            // The same instance is reused: an expired but intact seal still passes its signature
            // and fails only the expiry check.
            r = b.verifyFromString(signer.seal(expired, PAYLOAD, null));
            assertEquals(1, r.vdsSignatureVerified);
            assertEquals(0, r.vdsNotExpired);
            assertTrue(log(b).contains("ERROR BIOSEAL_EXPIRED"));
            // The identifier is changed before signing, so the text is intact, yet no certificate
            // matches it and the signature check reports 0.
            r = b.verifyFromString(signer.seal(signer.header().put("certificateIdentifier", "1234"), PAYLOAD, null));
            assertEquals(0, r.vdsSignatureVerified);
            assertTrue(log(b).contains("NO_CERTIFICATE_FOUND"));
            // A certificate allowing only keyCertSign signs validly but is not authorized for
            // signing seals.
            SealMaker caOnly = new SealMaker("caonly", "keyCertSign");
            r = b.verifyFromString(caOnly.seal(caOnly.header(), PAYLOAD, null));
            assertEquals(1, r.vdsSignatureVerified);
            assertEquals(0, r.signingCertificateUsageAuthorized);
        }
    }

    @Test
    public void inputThatIsNotASealFails() throws Exception {
        try (Bioseal b = new Bioseal()) {
            expect(BiosealError.BIOSEAL_NOT_DECODED, () -> b.getFormat());
            // Plain text, an object without header and signature, an array, an unknown format, an
            // unparsable issuing date and a DATE field holding other text all throw
            // DECODING_FAILED instead of returning a result.
            for (String bad : new String[] {"not a seal", "{\"payload\": {}}", "[1]",
                signer.seal(signer.header().put("format", "OTHER"), PAYLOAD, null),
                signer.seal(signer.header().put("issuingDate", "soon"), PAYLOAD, null),
                signer.seal(signer.header(), new JSONObject().put("x", SealMaker.field("zz", "$type", "DATE")), null)}) {
                expect(BiosealError.DECODING_FAILED, () -> b.verifyFromString(bad));
            }
            // This format with prefix "X" throws WRONG_PREFIX, while the ISO format below accepts
            // "]X1" and reports the prefixed extended format.
            expect(BiosealError.WRONG_PREFIX, () -> b.verifyFromString(
                signer.seal(signer.header().put("format", "VDS_AFNOR_XP_Z42_101").put("prefix", "X"), PAYLOAD, null)));
            b.verifyFromString(signer.seal(signer.header().put("prefix", "]X1"), PAYLOAD, null));
            assertEquals(BiosealFormat.VDS_ISO_22376_WITH_ISO_15459_PREFIX, b.getExtendedFormat());
            assertEquals("]X1", b.getPrefix());
            // clear() restores default settings, as the signature flag set to false comes back
            // true, and drops the decoded seal.
            b.setVerifiesSignature(false);
            b.clear();
            assertTrue(b.getVerifiesSignature());
            expect(BiosealError.BIOSEAL_NOT_DECODED, () -> b.getPayload());
        }
    }

    @Test
    public void settingsChangeWhatIsChecked() throws Exception {
        // Signed with a fixed past time at 23:30 UTC, so that a +60 minute offset moves it to the
        // next day.
        String old = signer.seal(signer.header().put("signatureDate", "2024-03-01T23:30:00Z"), PAYLOAD, null);
        String text = signer.seal(signer.header(), PAYLOAD, null);
        // The trusted list holds the signer's certificate, and the manifest lists manifestId 7 and
        // reference FR01, as the header states.
        String tsl = SealMaker.write("tsl.xml", trustedList(signer.cert)).toURI().toString();
        String manifest = SealMaker.write("gov.json", "{\"manifestId\": 7, \"certificateReferences\": [\"FR01\"]}").toURI().toString();
        try (Bioseal b = new Bioseal()) {
            // With signature checking off, signature and governance both come back -1 and no
            // certificate information is loaded.
            b.setVerifiesSignature(false);
            b.setTimeZoneOffset(60);
            VerificationResult r = b.verifyFromString(old);
            assertEquals(-1, r.vdsSignatureVerified);
            assertEquals(-1, r.governanceValid);
            expect(BiosealError.OBJECT_DOES_NOT_EXIST, () -> b.getCertificateInformation());
            // 23:30Z plus 60 minutes is 00:30 of the next day, shown without a zone.
            assertEquals("2024-03-02T00:30:00", b.getSignatureDate().toString());

            b.setVerifiesSignature(true);
            b.setVerifiesGovernance(true);
            b.setTslUrl(tsl);
            b.setManifestUrl(manifest);
            r = b.verifyFromString(text);
            // Chain, governance, trusted list and manifest pass; the list of lists stays -1
            // because no URL is set for it yet.
            assertEquals("1 1 -1 1 1 1 1 1 1", str(r));
            // A list of lists naming another location for the trusted list fails its own check
            // and, with it, overall governance.
            b.setLotlUrl(lotl("http://elsewhere"));
            r = b.verifyFromString(text);
            assertEquals(0, r.lotlGovernanceValid);
            assertEquals(0, r.governanceValid);
        }
    }

    @Test
    public void governanceReadsThePublishedXmlLists() throws Exception {
        try (Bioseal b = new Bioseal()) {
            b.setVerifiesGovernance(true);
            b.setTslUrl(SealMaker.write("tsl2.xml", trustedList(signer.cert)).toURI().toString());
            // The list of lists names exactly the trusted list's URL, so both checks pass.
            b.setLotlUrl(lotl(b.getTslUrl()));
            VerificationResult r = b.verifyFromString(signer.seal(signer.header(), PAYLOAD, null));
            assertEquals("1 1", r.tslGovernanceValid + " " + r.lotlGovernanceValid);
        }
    }

    @Test
    public void theSignedFormQuotesTextAsOrgJsonDoes() throws Exception {
        try (Bioseal b = new Bioseal()) {
            // Non-ASCII text and "</" are signed as org.json quotes them; the check passes only if
            // the verifier's canonical form quotes them the same way.
            JSONObject payload = new JSONObject().put("note", "5 € </b>");
            assertEquals(1, b.verifyFromString(signer.seal(signer.header(), payload, null)).vdsSignatureVerified);
        }
    }

    /** A trusted list in the published XML layout, with a certificate in a service's digital identity. */
    static String trustedList(X509Certificate c) throws Exception {
        // MIME Base64 breaks the encoded certificate into lines, so the reader must accept line
        // breaks inside X509Certificate.
        return "<TrustServiceStatusList xmlns=\"http://uri.etsi.org/02231/v2#\"><TrustServiceProviderList><TrustServiceProvider>"
            + "<TSPServices><TSPService><ServiceInformation><ServiceDigitalIdentity><DigitalId><X509Certificate>"
            + Base64.getMimeEncoder().encodeToString(c.getEncoded()) + "</X509Certificate></DigitalId></ServiceDigitalIdentity>"
            + "</ServiceInformation></TSPService></TSPServices></TrustServiceProvider></TrustServiceProviderList></TrustServiceStatusList>";
    }

    /** The URL of a list of trusted lists in the published XML layout, naming a TSL's location. */
    static String lotl(String tslUrl) throws Exception {
        // The file name carries the hash of the trusted list's URL, so lists for different URLs
        // get separate files and the same URL overwrites.
        byte[] xml = LotlTest.list("EUlistofthelists", tslUrl, "FR", "EUgeneric", "application/vnd.etsi.tsl+xml");
        return SealMaker.write("lotl-" + tslUrl.hashCode() + ".xml", new String(xml, StandardCharsets.UTF_8)).toURI().toString();
    }

    /**
     * Flags in a fixed order, joined by spaces, so a whole result is compared in one assertion.
     */
    static String str(VerificationResult r) {
        return r.certificationChainVerified + " " + r.governanceValid + " " + r.lotlGovernanceValid + " " + r.tslGovernanceValid
            + " " + r.manifestGovernanceValid + " " + r.vdsNotExpired + " " + r.vdsSignatureVerified + " "
            + r.caCertificateVerified + " " + r.signingCertificateUsageAuthorized;
    }

    static String hex(byte[] data) {
        StringBuilder s = new StringBuilder();
        for (byte x : data) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    /**
     * Unlike Runnable, lets the test lambdas throw checked exceptions.
     */
    interface Call {
        void run() throws Exception;
    }

    /**
     * fail() throws an AssertionError, which the catch does not take, so a call that returns is
     * reported; codes are compared as numbers from getValue().
     */
    static void expect(BiosealError error, Call call) throws Exception {
        try {
            call.run();
            fail("expected " + error);
        } catch (BiosealException e) {
            assertEquals(error.getValue(), e.getErrorCode());
        }
    }
}
