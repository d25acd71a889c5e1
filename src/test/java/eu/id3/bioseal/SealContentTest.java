/*
 * Builds one signed seal with a manifest file, a payload covering every field kind, and aux data.
 * The tests check the field tree, extensions and biometrics, localization through the manifest,
 * and the hash and date helpers. The seal is signed once in setUp, and each test verifies it anew.
 */
package eu.id3.bioseal;

import static eu.id3.bioseal.SealMaker.field;
import static eu.id3.bioseal.SealVerificationTest.expect;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** The seal's content, its manifest, and hashes and dates. */
public class SealContentTest {

    static SealMaker signer;
    static String text;

    @BeforeClass
    public static void setUp() throws Exception {
        signer = new SealMaker("content", "digitalSignature");
        // The manifest is written to a file and referred to by its file URI. It lists two
        // languages, translates the label of sex and its value F only in French, and holds one
        // biometric rule.
        String manifest = SealMaker.write("manifest.json", "{\"manifestId\": 7, \"languages\": [\"en\", \"fr\"],"
            + "\"name\": {\"en\": \"Visa\", \"fr\": \"Visa FR\"}, \"description\": {\"en\": \"A visa\", \"fr\": \"Un visa\"},"
            + "\"fields\": {\"sex\": {\"label\": {\"en\": \"Sex\", \"fr\": \"Sexe\"}, \"values\": {\"F\": {\"fr\": \"Femme\"}}}},"
            + "\"biometricVerificationRules\": {\"verifyAll\": true, \"rules\": [{\"dataType\": \"FACIAL_FEATURES\", \"count\": 2, \"threshold\": 60}]}}")
            .toURI().toString();
        // Base64 of three bytes, reused by every binary field.
        String b64 = Base64.getEncoder().encodeToString(new byte[] {1, 2, 3});
        // Sixteen plain members plus the six put after them make the 22 that readsTheFieldTree
        // counts.
        JSONObject payload = new JSONObject("{\"name\": \"DOE\", \"sex\": \"F\", \"height\": 1.75, \"age\": 42, \"adult\": true,"
            + "\"born\": \"1980-02-29\", \"arrival\": \"2024-01-02T03:04:05Z\", \"at\": \"12:30:00\", \"scores\": [1, 2, 3],"
            + "\"flags\": [true, false], \"ratios\": [1, 2.5], \"nicks\": [\"A\", \"B\"], \"dates\": [\"2024-01-01\", \"2024-02-30\"],"
            + "\"address\": {\"city\": \"Lyon\"}, \"children\": [{\"n\": \"x\"}, {\"n\": \"y\"}], \"none\": null}")
            .put("photo", field(b64, "$type", "BINARY", "$extension", "{\"type\": \"PORTRAIT\"}"))
            .put("face", field(b64, "$type", "BINARY", "$extension",
                "{\"type\": \"BIOMETRIC\", \"biometricType\": \"FACIAL_FEATURES\", \"description\": \"template\"}"))
            .put("blobs", field(new JSONArray().put(b64).put(""), "$type", "BINARY_ARRAY"))
            .put("secret", field("s", "$visibility", "NEVER")).put("signedOnly", field("x", "$visibility", "SIGNATURE_VALIDATED"))
            .put("custom", field("v", "$extension", "{\"type\": \"OTHER\", \"name\": \"mine\", \"k\": \"v\"}"));
        // The third argument becomes the aux data read through getAuxData.
        text = signer.seal(signer.header().put("manifestUrl", manifest), payload, new JSONObject().put("note", "aux"));
    }

    @Test
    public void readsTheFieldTree() throws Exception {
        try (Bioseal b = new Bioseal()) {
            b.verifyFromString(text);
            Field p = b.getPayload();
            assertEquals(22, p.getCount());
            // arrival is stored as a TIMESTAMP, so the string compares its type and its timestamp
            // value rather than a text form.
            assertEquals("DOE 42 1.75 true 1980-02-29 TIMESTAMP 1704164645 12:30:00", p.get("name").getValueAsString() + " "
                + p.get("age").getValueAsInteger() + " " + p.get("height").getValueAsFloat() + " " + p.get("adult").getValueAsBoolean()
                + " " + p.get("born").getValueAsDate() + " " + p.get("arrival").getFieldType() + " "
                + p.get("arrival").getValueAsTimestamp() + " " + p.get("at").getValueAsTime());
            assertArrayEquals(new long[] {1, 2, 3}, p.get("scores").getValueAsIntegerArray());
            assertArrayEquals(new boolean[] {true, false}, p.get("flags").getValueAsBooleanArray());
            // A delta of 0 demands exact floats, which 1 and 2.5 are.
            assertArrayEquals(new float[] {1, 2.5f}, p.get("ratios").getValueAsFloatArray(), 0);
            assertTrue(p.get("nicks").getValueAsStringArray().contains("B"));
            DateTimeArray dates = p.get("dates").getValueAsDateTimeArray();
            // The second entry names a day its month does not have; it is kept, but isDateValid is
            // false.
            assertTrue(dates.get(0).isDateValid() && !dates.get(1).isDateValid());
            assertEquals("Lyon y", p.get("address").get("city").getValueAsString() + " "
                + p.get("children").getObjectAtIndex(1).get("n").getValueAsString());
            assertArrayEquals(new byte[] {1, 2, 3}, p.get("blobs").getBinaryAtIndex(0));
            // An empty base64 string gives an empty array, not null or an error.
            assertEquals(0, p.get("blobs").getBinaryAtIndex(1).length);
            // A JSON null and a NEVER-visible field both read as null.
            assertTrue(p.get("none").getIsNull() && p.get("secret").getIsNull());
            // SIGNATURE_VALIDATED fields are visible here because this seal's signature checks
            // out; after the tampering below, signedOnly reads as null.
            assertEquals("x", p.get("signedOnly").getValueAsString());
            Extension e = p.get("custom").getFieldExtension();
            assertEquals("mine v", e.getName() + " " + e.get("k"));
            // An OTHER extension keeps its name and parameters, but its type reads as UNKNOWN.
            assertEquals(FieldExtensionType.UNKNOWN, p.get("custom").getExtensionType());
            expect(BiosealError.OBJECT_DOES_NOT_EXIST, () -> p.get("missing"));
            expect(BiosealError.OBJECT_DOES_NOT_EXIST, () -> p.get("none").getValueAsString());
            expect(BiosealError.OBJECT_DOES_NOT_EXIST, () -> e.get("missing"));
            // Reading a string field as an integer is a parameter error, not a conversion.
            expect(BiosealError.INVALID_PARAMETER, () -> p.get("name").getValueAsInteger());
            assertEquals("aux", b.getAuxData().get("note").getValueAsString());

            b.verifyFromString(text.replace("Lyon", "Nice"));
            assertTrue(b.getPayload().get("signedOnly").getIsNull());
        }
    }

    @Test
    public void findsExtensionsAndBiometrics() throws Exception {
        try (Bioseal b = new Bioseal()) {
            b.verifyFromString(text);
            // photo supplies the image and the portrait, face the biometrics and the face
            // template; there is no finger data.
            assertTrue(b.getContainsImages() && b.getContainsPortraits() && b.getContainsBiometrics() && b.getContainsFaceTemplates());
            assertFalse(b.getContainsFingerTemplates());
            assertTrue(b.getContainsExtensions() && b.getContainsAuxData());
            assertEquals("photo", b.findFieldsByExtension(FieldExtensionType.PORTRAIT).get(0).getName());
            assertEquals("custom", b.findFieldsByExtensionName("mine").get(0).getName());
            // Two fields match FACIAL_FEATURES with an empty description, while UNDEFINED with a
            // description selects by that description alone.
            assertEquals(2, b.findBiometrics(BiometricDataType.FACIAL_FEATURES, "").getCount());
            assertEquals("face", b.findBiometrics(BiometricDataType.UNDEFINED, "template").get(0).getName());
            assertEquals(0, b.findBiometrics(BiometricDataType.FINGERPRINT, "").getCount());
            Field p = b.getPayload();
            assertTrue(p.containsExtension(FieldExtensionType.BIOMETRIC) && p.containsExtensionByName("mine"));
            assertFalse(p.containsExtension(FieldExtensionType.ENCRYPTION));
            assertTrue(p.containsBiometricData(BiometricDataType.FACIAL_FEATURES, "photo") && p.getContainsBiometrics());
            // address holds no biometric field, so its subtree answers false.
            assertFalse(p.get("address").getContainsBiometrics());
            BiometricVerificationRules rules = b.getBiometricVerificationRules();
            assertEquals(60, rules.get(0).getThreshold());
        }
    }

    @Test
    public void aRuleKeepsItsCount() throws Exception {
        try (Bioseal b = new Bioseal()) {
            b.verifyFromString(text);
            assertEquals(2, b.getBiometricVerificationRules().get(0).getCount());
        }
    }

    @Test
    public void localizesThroughTheManifest() throws Exception {
        try (Bioseal b = new Bioseal()) {
            // Before any verification the manifest is unavailable.
            expect(BiosealError.BIOSEAL_NOT_DECODED, () -> b.getManifest());
            b.verifyFromString(text);
            // Closing the returned Manifest leaves the localized lookups below working.
            b.getManifest().close();
            assertEquals(2, b.getSupportedLanguages().getCount());
            assertEquals("Visa FR|A visa", b.getDocumentName("fr") + "|" + b.getDocumentDescription("en"));
            expect(BiosealError.LANGUAGE_NOT_AVAILABLE, () -> b.getDocumentName("de"));
            Field sex = b.getPayload().get("sex");
            // English has no translation for the value F, so the raw value comes back.
            assertEquals("Sexe Femme Sex F", sex.getLocalizedLabel("fr") + " " + sex.getLocalizedValue("fr") + " "
                + sex.getLocalizedLabel("en") + " " + sex.getLocalizedValue("en"));
            // A field that the manifest does not describe gets its own name as its label.
            assertEquals("name", b.getPayload().get("name").getLocalizedLabel("en"));
            expect(BiosealError.LANGUAGE_NOT_AVAILABLE, () -> sex.getLocalizedLabel("de"));
        }
    }

    @Test
    public void hashesAndDates() throws Exception {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
            Bioseal.computeSha256("abc".getBytes(StandardCharsets.UTF_8)));
        try (Bioseal b = new Bioseal(); DateTime empty = new DateTime()) {
            // A DateTime built with no arguments is invalid.
            assertFalse(empty.isValid());
            b.verifyFromString(text);
            Field arrival = b.getPayload().get("arrival");
            // The offset is in minutes: minus 240 shifts the stored 03:04:05 back four hours,
            // across midnight, to 23:04:05 of the previous day.
            arrival.setTimeZoneOffset(-240);
            DateTime t = arrival.getValueAsDateTime();
            assertEquals("2024-01-01T23:04:05", t.toString());
            assertTrue(t.isValid() && t.isDateTimeValid());
            DateTime date = b.getPayload().get("born").getValueAsDateTime();
            assertTrue(date.isValid() && date.isDateValid());
            // born holds only a date, so time validity and date-time validity are both false.
            assertFalse(date.isTimeValid() || date.isDateTimeValid());
            // The date read through a new get call is the unshifted day; the offset set above did
            // not carry over to this lookup.
            assertEquals("2024-01-02", b.getPayload().get("arrival").getValueAsDate().toString());
        }
    }
}
