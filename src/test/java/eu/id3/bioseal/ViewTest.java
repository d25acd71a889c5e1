/*
 * Checks the views of one seal built in setUp: its header points at a manifest with French and
 * English labels, its payload mixes nested objects, an array, escaped text and binaries, and aux
 * data is added outside the signature. Each test verifies the seal in a fresh Bioseal through
 * verified(), then builds an HTML view from a template or the default page, the seal as JSON or
 * XML with or without a template, or the log exported as JSON and HTML. xpath() reads XML output
 * back into one |-joined string for comparison.
 */
package eu.id3.bioseal;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** Views of a verified seal and of its log. */
public class ViewTest {

    static String seal;
    static String photo;

    @BeforeClass
    public static void setUp() throws Exception {
        SealMaker signer = new SealMaker("viewer", "digitalSignature");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 8 × 10 grey image, needed only as valid PNG bytes for the portrait.
        ImageIO.write(new BufferedImage(8, 10, BufferedImage.TYPE_BYTE_GRAY), "png", png);
        photo = Base64.getEncoder().encodeToString(png.toByteArray());
        // French comes first among the languages; name, sex, city and photo have French labels,
        // only sex maps a value (F), and unlabelled fields such as zip are shown by their key.
        String manifest = "{\"manifestId\": 7, \"languages\": [\"fr\", \"en\"], \"name\": {\"fr\": \"Visa de test\", \"en\": \"Test visa\"},"
            + "\"fields\": {\"name\": {\"label\": {\"fr\": \"Nom\", \"en\": \"Name\"}}, \"sex\": {\"label\": {\"fr\": \"Sexe\"},"
            + "\"values\": {\"F\": {\"fr\": \"Féminin\"}}}, \"city\": {\"label\": {\"fr\": \"Ville\"}}, \"photo\": {\"label\": {\"fr\": \"Photo\"}}}}";
        // The payload mixes text needing HTML escapes, a nested object, an array, a portrait, a
        // plain binary whose four Base64 characters hold 3 bytes, and a field with NEVER
        // visibility.
        JSONObject payload = new JSONObject().put("name", "DOE <Jane> & co").put("sex", "F").put("birth", "1980-02-29")
            .put("address", new JSONObject().put("city", "Lyon").put("zip", "69001")).put("scores", new JSONArray("[1, 2, 3]"))
            .put("photo", SealMaker.field(photo, "$type", "BINARY", "$extension", "{\"type\": \"PORTRAIT\"}"))
            .put("blob", SealMaker.field("AQID", "$type", "BINARY")).put("secret", SealMaker.field("x", "$visibility", "NEVER"));
        // manifestUrl sits in the signed header, while aux is added outside the signature.
        seal = signer.seal(signer.header().put("manifestUrl", SealMaker.write("view-manifest.json", manifest).toURI().toString()),
            payload, new JSONObject().put("note", "aux note"));
    }

    /**
     * The caller owns and must close the returned Bioseal; the verification result is not kept.
     */
    static Bioseal verified(String text) {
        Bioseal b = new Bioseal();
        b.verifyFromString(text);
        return b;
    }

    @Test
    public void htmlViewFromATemplateAndTheDefaultPage() throws Exception {
        try (Bioseal b = verified(seal)) {
            // Spaces inside braces are allowed, values are HTML-escaped, header: reads header
            // fields, and the NEVER field, an unknown key and an unknown label render empty; the
            // portrait becomes an img with an inline data URI and its label as alt text.
            b.buildHtmlView("<p>{{label:name}}: {{name}}</p><p>{{ label:sex }}={{sex}} {{address.city}} {{aux.note}}"
                + " {{header:country}} [{{secret}}{{missing}}{{label:address.nowhere}}]</p>{{photo}}", true);
            assertEquals("<p>Nom: DOE &lt;Jane&gt; &amp; co</p><p>Sexe=Féminin Lyon aux note FRA []</p>"
                + "<img src=\"data:image/png;base64," + photo + "\" alt=\"Photo\">", b.getHtmlView());
            // With no template the default page is built, and with false the portrait is
            // referenced as photo.png instead of inline data, so no base64 appears.
            b.buildHtmlView(null, false);
            String page = b.getHtmlView();
            // Header rows use English headings; field rows use the French labels or the key,
            // binaries their byte count and arrays their items joined by commas.
            for (String part : new String[] {"<title>Visa de test</title>", "<th>Document type</th><td>VISA</td>",
                "<th>Signature</th><td>valid</td>", "<th>Ville</th><td>Lyon</td>", "<th>zip</th><td>69001</td>",
                "<img src=\"photo.png\" alt=\"Photo\">", "<td>(3 bytes)</td>", "<td>1, 2, 3</td>", "<th>secret</th><td></td>",
                "<th>note</th><td>aux note</td>"}) {
                assertTrue(part, page.contains(part));
            }
            assertFalse(page.contains("{{") || page.contains("base64"));
        }
    }

    @Test
    public void sealAsJsonAndXml() throws Exception {
        try (Bioseal b = verified(seal)) {
            // With no template the JSON has header, fields and aux; binaries come as Base64
            // strings and the NEVER field as null.
            JSONObject json = new JSONObject(b.buildVdsAsJson(null));
            assertEquals("VDS_ISO_22376_2023 VISA FRA 7", json.getJSONObject("header").getString("format") + " "
                + json.getJSONObject("header").getString("documentType") + " " + json.getJSONObject("header").getString("country")
                + " " + json.getJSONObject("header").getInt("manifestId"));
            JSONObject fields = json.getJSONObject("fields");
            assertEquals("Lyon", fields.getJSONObject("address").getString("city"));
            assertEquals(photo, fields.getString("photo"));
            assertEquals(3, fields.getJSONArray("scores").getInt(2));
            assertTrue(fields.isNull("secret"));
            assertEquals("aux note", json.getJSONObject("aux").getString("note"));
            // A template's own keys are kept, and its header key is replaced by the seal's header.
            json = new JSONObject(b.buildVdsAsJson("{\"source\": \"scan\", \"header\": 1}"));
            assertEquals("scan VISA", json.getString("source") + " " + json.getJSONObject("header").getString("documentType"));

            // An empty template gives a vds root; nested objects become nested field elements,
            // labels go in a label attribute and a hidden field carries null="true".
            String xml = b.buildVdsAsXml("");
            assertEquals("FRA|Lyon|Nom|DOE <Jane> & co|true|3|aux note", xpath(xml, "/vds/header/country", "/vds/fields/field"
                + "[@name='address']/field[@name='city']", "//field[@name='name']/@label", "//field[@name='name']",
                "//field[@name='secret']/@null", "count(//field[@name='scores']/item)", "/vds/aux/field[@name='note']"));
            // A template element becomes the root, keeping its attributes, with header and fields
            // inside.
            assertEquals("1|VISA|" + photo, xpath(b.buildVdsAsXml("<scan id=\"1\"/>"), "/scan/@id", "/scan/header/documentType",
                "/scan/fields/field[@name='photo']"));
            SealVerificationTest.expect(BiosealError.INVALID_PARAMETER, () -> b.buildVdsAsJson("[1"));
            SealVerificationTest.expect(BiosealError.INVALID_PARAMETER, () -> b.buildVdsAsXml("<scan>"));
        }
    }

    static String xpath(String xml, String... paths) throws Exception {
        org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        StringBuilder s = new StringBuilder();
        for (String p : paths) {
            // Each path is evaluated to a string; a trailing .0 is cut so numbers from count()
            // compare as integers.
            s.append(s.length() > 0 ? "|" : "").append(XPathFactory.newInstance().newXPath().evaluate(p, doc).replaceAll("\\.0$", ""));
        }
        return s.toString();
    }

    @Test
    public void logAsJsonAndHtmlWithOrWithoutErrors() throws Exception {
        // Changing a signed value makes the signature fail, giving one error item in the log; both
        // resources are closed at the end.
        try (Bioseal b = verified(seal.replace("Lyon", "Nice")); Log log = b.getLog()) {
            JSONArray all = new JSONObject(log.exportToJson("https://verify.example/report", true)).getJSONArray("items");
            assertEquals(log.getCount(), all.length());
            JSONObject failed = null;
            for (int i = 0; i < all.length(); i++) {
                // Each timestamp must parse as an ISO instant, or Instant.parse throws.
                Instant.parse(all.getJSONObject(i).getString("timestamp"));
                failed = all.getJSONObject(i).getString("error").equals("INVALID_SIGNATURE") ? all.getJSONObject(i) : failed;
            }
            assertEquals("ERROR " + BiosealError.INVALID_SIGNATURE.getValue() + " seal signature: failed",
                failed.getString("type") + " " + failed.getInt("errorCode") + " " + failed.getString("message"));
            // Without errors and without a service URL, exactly one item fewer is left, so the
            // signature failure is the only error.
            JSONObject clean = new JSONObject(log.exportToJson(null, false));
            assertFalse(clean.has("serviceUrl") || clean.toString().contains("INVALID_SIGNATURE"));
            assertEquals(all.length() - 1, clean.getJSONArray("items").length());
            assertEquals("https://verify.example/report", new JSONObject(log.exportToJson("https://verify.example/report", false))
                .getString("serviceUrl"));
            String html = log.exportToHtml(true);
            assertTrue(html.contains("<tr class=\"error\">") && html.contains("<td>seal signature: failed</td><td>INVALID_SIGNATURE</td>"));
            // One row per item plus a heading row; splitting on "<tr" gives one more piece than
            // there are rows.
            assertEquals(all.length() + 1, html.split("<tr").length - 1);
            assertFalse(log.exportToHtml(false).contains("failed"));
        }
        try (Bioseal b = new Bioseal()) {
            // Views need a decoded seal, and getHtmlView needs buildHtmlView first.
            SealVerificationTest.expect(BiosealError.BIOSEAL_NOT_DECODED, () -> b.buildHtmlView(null, true));
            SealVerificationTest.expect(BiosealError.BIOSEAL_NOT_DECODED, () -> b.buildVdsAsXml(null));
            b.verifyFromString(seal);
            SealVerificationTest.expect(BiosealError.OBJECT_DOES_NOT_EXIST, b::getHtmlView);
        }
    }
}
