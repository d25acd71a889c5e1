/*
 * Signs seals whose manifest and certificate come from a local HTTP server. It checks how Bioseal
 * fetches them through the external resource callback and what happens when that callback fails or
 * throws. It also checks how encrypted fields are decrypted through the decryption callback. The
 * server and the seal are built once for the whole class.
 */
package eu.id3.bioseal;

import static eu.id3.bioseal.SealMaker.field;
import static eu.id3.bioseal.SealVerificationTest.hex;
import static eu.id3.bioseal.SealVerificationTest.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Resources, decryption and user authentication through the caller's callbacks. */
public class SealCallbackTest {

    static final byte[] MANIFEST = "{\"manifestId\": 7, \"name\": {\"en\": \"Visa\"}}".getBytes(StandardCharsets.UTF_8);
    static SealMaker signer;
    static HttpServer server;
    static String text;

    @BeforeClass
    public static void setUp() throws Exception {
        signer = new SealMaker("callback", "digitalSignature");
        // The certificate as PEM: its DER bytes in MIME base64 between the standard armor lines.
        byte[] pem = ("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(signer.cert.getEncoded())
            + "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII);
        // Port 0 lets the system choose a free port, which is read back below to build the URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // Only the manifest path gets the manifest; every other path, the certificate URL
            // included, gets the PEM.
            byte[] body = x.getRequestURI().getPath().equals("/manifest.json") ? MANIFEST : pem;
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The header points the seal at both resources on this server, so verifying it has to
        // fetch both.
        text = signer.seal(signer.header().put("manifestUrl", base + "/manifest.json").put("certificateUrl", base + "/cert.pem"),
            new JSONObject().put("name", "DOE"), null);
    }

    @AfterClass
    public static void tearDown() {
        server.stop(0);
    }

    @Test
    public void resourcesComeThroughTheCallback() throws Exception {
        List<String> asked = new ArrayList<>();
        try (Bioseal b = new Bioseal()) {
            b.setExternalResourceCallback((user, args) -> {
                // The expected list below shows both resources asked for on each verification,
                // with requiresUpdate true the first time and false the second.
                asked.add(args.getResourceType() + " " + args.getResourceName() + " " + args.getRequiresUpdate());
                if (args.getResourceType() == ResourceType.MANIFEST) {
                    // For the manifest, download fetches it and the test records its SHA-256; the
                    // certificate is fetched by URI and handed back through setOutputData.
                    args.download();
                    asked.add(args.computeSha256());
                } else {
                    args.setOutputData(args.downloadStringFile(args.getUri()).getBytes(StandardCharsets.UTF_8));
                }
                // The user argument is the Bioseal itself, so this returns 0; the next test shows
                // that a returned error code makes the check fail.
                return user instanceof Bioseal ? 0 : -1;
            });
            assertEquals(1, b.verifyFromString(text).vdsSignatureVerified);
            assertEquals("Visa", b.getDocumentName("en"));
            b.verifyFromString(text);
        }
        // The certificate's resource name ends with its serial number in hex.
        String cert = "CERTIFICATE certificate-FR01-" + signer.cert.getSerialNumber().toString(16);
        String sha = hex(MessageDigest.getInstance("SHA-256").digest(MANIFEST));
        assertEquals(List.of("MANIFEST manifest-7 true", sha, cert + " true", "MANIFEST manifest-7 false", sha, cert + " false"), asked);
    }

    @Test
    public void withoutAnAnswerTheCheckFails() throws Exception {
        try (Bioseal b = new Bioseal()) {
            b.setExternalResourceCallback((user, args) -> {
                try {
                    // The download to port 1 is expected to fail; its code becomes the callback's
                    // answer.
                    args.downloadStringFile("http://127.0.0.1:1/none");
                } catch (BiosealException e) {
                    return e.getErrorCode();
                }
                return 0;
            });
            // Without the certificate the signature stays unverified, the log names the missing
            // resource, and no manifest is available.
            assertEquals(0, b.verifyFromString(text).vdsSignatureVerified);
            assertTrue(log(b).contains("ERROR RESOURCE_NOT_FOUND CERTIFICATE"));
            SealVerificationTest.expect(BiosealError.OBJECT_DOES_NOT_EXIST, () -> b.getManifest());
            b.setExternalResourceCallback((user, args) -> {
                // An exception from the callback is logged as EXCEPTION_IN_CALLBACK;
                // verifyFromString itself does not throw.
                throw new IllegalStateException("no network");
            });
            b.verifyFromString(text);
            assertTrue(log(b).contains("ERROR EXCEPTION_IN_CALLBACK"));
        }
    }

    @Test
    public void decryptsThroughTheCallback() throws Exception {
        // A JSON string with its quotes; once decrypted, the field reads as Jane.
        byte[] clear = "\"Jane\"".getBytes(StandardCharsets.UTF_8);
        // private is visible only after user authentication; secret holds the base64 of the XORed
        // text, with an XOR encryption extension.
        JSONObject payload = new JSONObject().put("private", field("p", "$visibility", "USER_AUTHENTICATED"))
            .put("secret", field(Base64.getEncoder().encodeToString(xor(clear)), "$type", "BINARY", "$extension",
                "{\"type\": \"ENCRYPTION\", \"algorithm\": \"XOR\"}"));
        JSONObject header = signer.header().put("userAuthentication",
            new JSONObject().put("method", "PASSWORD").put("passwordField", "pin").put("hashAlgorithm", "SHA-256"));
        String seal = signer.seal(header, payload, null);
        try (Bioseal b = new Bioseal()) {
            // Without a decryption callback, secret stays BINARY and private reads as null.
            b.verifyFromString(seal);
            assertEquals(FieldType.BINARY, b.getPayload().get("secret").getFieldType());
            assertTrue(b.getPayload().get("private").getIsNull());
            UserAuthentication auth = b.getUserAuthentication();
            assertEquals("PASSWORD pin SHA-256", auth.getMethod() + " " + auth.getPasswordFieldName() + " " + auth.getPasswordHashAlgorithm());

            b.setDecryptionCallback((user, args) -> {
                // The callback sees the field name, the extension's algorithm and the password
                // field named in the header.
                assertEquals("secret XOR pin", args.getFieldName() + " " + args.get("algorithm") + " " + args.get("passwordFieldName"));
                args.setOutputData(xor(args.getInputData()));
                return 0;
            });
            b.verifyFromString(seal);
            assertEquals("Jane", b.getPayload().get("secret").getValueAsString());
            assertEquals("p", b.getPayload().get("private").getValueAsString());
            assertTrue(b.getPayload().containsExtension(FieldExtensionType.ENCRYPTION));

            // A callback that answers DECRYPTION_ERROR is logged, and private reads as null again.
            b.setDecryptionCallback((user, args) -> BiosealError.DECRYPTION_ERROR.getValue());
            b.verifyFromString(seal);
            assertTrue(log(b).contains("ERROR DECRYPTION_ERROR"));
            assertTrue(b.getPayload().get("private").getIsNull());
        }
    }

    /**
     * Works on a copy and leaves data unchanged. XOR with one fixed byte undoes itself, so the
     * same helper encrypts here and decrypts in the callback.
     */
    static byte[] xor(byte[] data) {
        byte[] out = data.clone();
        for (int i = 0; i < out.length; i++) {
            out[i] ^= 0x5A;
        }
        return out;
    }
}
