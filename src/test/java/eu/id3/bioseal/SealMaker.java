/*
 * Makes signed seal texts for the tests. The constructor runs the running JDK's keytool to create
 * an EC key pair on secp256r1 with a self-signed certificate in a PKCS12 store, reads the key and
 * certificate back and saves the certificate as DER, all under the shared DIR. header() points
 * certificateUrl at that DER file, and seal() signs the canonical text that canon() builds from
 * header plus payload, then adds the Base64 signature. field() and write() help build typed
 * payload values and the files that seals and settings refer to.
 */
package eu.id3.bioseal;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.util.Base64;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONObject;

/** Makes seals in the stand-in's layout, signed with a key and self-signed certificate from keytool. */
final class SealMaker {

    /**
     * One temporary directory per JVM, shared by every signer and test; files are named by alias
     * or by the caller, so equal names overwrite each other.
     */
    static final File DIR;

    static {
        try {
            DIR = Files.createTempDirectory("seals").toFile();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A signature time within the certificates' validity. */
    static final String SIGNED = java.time.Instant.now().plusSeconds(3600).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString();

    final PrivateKey key;
    final X509Certificate cert;
    final File certFile;

    /** A signer whose certificate keytool makes with the given key usage. */
    SealMaker(String alias, String keyUsage) throws Exception {
        File store = new File(DIR, alias + ".p12");
        // The key usage extension is marked critical with the caller's value, and the certificate
        // is valid 365 days; inheritIO sends keytool's output to the test console.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", alias,
            "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=Seal Signer, OU=Seals, O=Test Org, C=FR",
            "-validity", "365", "-ext", "KU:critical=" + keyUsage, "-ext", "2.5.29.32=3007300506032a0304",
            "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit").inheritIO().start();
        // A non-zero exit leaves no usable store, so stop here instead of failing later while
        // loading it.
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, "changeit".toCharArray());
        }
        key = (PrivateKey) ks.getKey(alias, "changeit".toCharArray());
        cert = (X509Certificate) ks.getCertificate(alias);
        certFile = new File(DIR, alias + ".der");
        Files.write(certFile.toPath(), cert.getEncoded());
    }

    /** A header naming this signer's certificate (a file: URL), issued yesterday, signed in an hour, valid to next year. */
    JSONObject header() {
        // certificateIdentifier is the serial number as lower-case hex without leading zeros, as
        // BigInteger.toString(16) gives it.
        return new JSONObject().put("format", "VDS_ISO_22376_2023").put("headerVersion", 4).put("manifestId", 7)
            .put("country", "FRA").put("agency", "AB12").put("documentType", "VISA").put("documentScope", "TRAVEL")
            .put("issuingDate", LocalDate.now().minusDays(1).toString()).put("signatureDate", SIGNED)
            .put("expiryDate", LocalDate.now().plusYears(1).toString()).put("certificateReference", "FR01")
            .put("certificateIdentifier", cert.getSerialNumber().toString(16)).put("certificateUrl", certFile.toURI().toString());
    }

    /** The seal's text: header and payload signed as compact JSON with sorted keys. */
    String seal(JSONObject header, JSONObject payload, JSONObject aux) throws Exception {
        // Only header and payload are signed; aux is added after signing, so it is outside the
        // signed text.
        JSONObject signed = new JSONObject().put("header", header).put("payload", payload);
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(key);
        // The object is reparsed from its own text so that canon sees values as a parser of the
        // seal text would, and the UTF-8 bytes of that canonical form are what gets signed.
        s.update(canon(new JSONObject(signed.toString())).getBytes(StandardCharsets.UTF_8));
        signed.put("signature", Base64.getEncoder().encodeToString(s.sign()));
        return (aux == null ? signed : signed.put("aux", aux)).toString();
    }

    /**
     * Recursively writes compact JSON: object keys sorted in String order by TreeMap, array items
     * in order, no whitespace, scalars through org.json's own quoting, so a verifier must build
     * the same text byte for byte. Example: {"b":1,"a":[true]} becomes {"a":[true],"b":1}.
     */
    static String canon(Object v) {
        StringBuilder s = new StringBuilder();
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            // The first key sees an empty builder and opens with a brace, later keys with a comma;
            // an empty object appends nothing and falls to "{}".
            new TreeMap<>(o.toMap()).keySet().forEach(k -> s.append(s.length() == 0 ? "{" : ",").append(JSONObject.quote(k))
                .append(':').append(canon(o.get(k))));
            return s.length() == 0 ? "{}" : s.append('}').toString();
        }
        if (v instanceof JSONArray) {
            ((JSONArray) v).forEach(x -> s.append(s.length() == 0 ? "[" : ",").append(canon(x)));
            return s.length() == 0 ? "[]" : s.append(']').toString();
        }
        return JSONObject.valueToString(v);
    }

    /**
     * Wraps a value as a typed payload field: {"$value": value} plus name/value meta pairs taken
     * two at a time; null becomes JSONObject.NULL so the key is kept, and a meta value starting
     * with a brace is parsed as an object. Example: field("zz", "$type", "DATE") gives
     * {"$value":"zz","$type":"DATE"}.
     */
    static JSONObject field(Object value, String... meta) {
        JSONObject f = new JSONObject().put("$value", value == null ? JSONObject.NULL : value);
        for (int i = 0; i < meta.length; i += 2) {
            f.put(meta[i], meta[i + 1].startsWith("{") ? new JSONObject(meta[i + 1]) : meta[i + 1]);
        }
        return f;
    }

    /**
     * Writes UTF-8 text into DIR under the given name, replacing any earlier file, and returns it
     * so callers can take its URI.
     */
    static File write(String name, String text) throws Exception {
        File f = new File(DIR, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }
}
