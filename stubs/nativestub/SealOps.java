/*
 * Part of the stand-in for the native libraries (see NativeStub): seal verification and content
 * (eu.id3.bioseal.Bioseal and the objects it hands out), written from the wrappers' calls.
 *
 * The seal layout is the stand-in's own: JSON text (UTF-8 bytes for verifyFromBuffer)
 *   {"header": {...}, "payload": {field tree}, "aux": {field tree, optional}, "signature": "base64"}
 * header: format (a BiosealFormat name), headerVersion, manifestId, manifestUrl, country, agency,
 *   documentType, documentScope, issuingDate, signatureDate, expiryDate (ISO text), certificateReference,
 *   certificateIdentifier (the certificate's serial number in hex), certificateUrl, prefix,
 *   userAuthentication {method, passwordField, hashAlgorithm}.
 * Field tree: JSON's types give the FieldType (ISO dates, times and timestamps are recognised); an object
 *   with "$"-keys describes one field: {"$value": v, "$type": "BINARY" (base64), "$visibility": "NEVER",
 *   "$extension": {"type": "BIOMETRIC", "name": "...", other text keys}}.
 * signature: the signing certificate's key signs (SHA256with{ECDSA,RSA}) the UTF-8 bytes of
 *   {"header":...,"payload":...} written compactly with keys sorted, strings as org.json quotes them (canon below).
 * The certificate (DER or PEM, a chain with the signer first) and the manifest (JSON: manifestId, languages,
 *   name/description {lang: text}, fields {name: {label: {lang: text}, values: {value: {lang: text}}}},
 *   certificateReferences, biometricVerificationRules) are resources asked of the caller's callback, else
 *   downloaded. Governance (when set): the TSL (published XML trusted list) must list the chain's last
 *   certificate in a service's digital identity; the LOTL (XML) must name the TSL URL in a TSLLocation.
 *
 * The verified seal, in the Bioseal Obj's props (for views too):
 *   Format, ExtendedFormat, HeaderVersion, ManifestId (Integer); DocumentType, DocumentScope,
 *   DocumentIssuingCountry, IssuingAgencyCode, Prefix, CertificateAuthorityReference, CertificateIdentifier,
 *   ManifestUrl (String, Prefix/IssuingAgencyCode absent when the seal has none); HasPrefix, Contains*
 *   (Boolean); DocumentIssuingDate, SignatureDate, ExpirationDate (ISO text, absent when none);
 *   Payload, AuxData (Obj "Field"); Manifest (Obj "Manifest", props Text, Languages, Names, Descriptions);
 *   SupportedLanguages (Obj StringArray); CertificateInformation; UserAuthentication; Log (Obj "Log", items
 *   Obj "LogItem": Timestamp (epoch ms), Message, ItemType, ErrorCode); VerificationResult
 *   (eu.id3.bioseal.VerificationResult: 1 check passed, 0 failed, -1 not done); Data (the seal's bytes).
 * A Field Obj: Name, FieldType, IsNull, VisibilityCondition, ExtensionType, FieldExtension (Obj "Extension":
 *   prop Name, dict key -> text), Value (Long, Boolean, Float, String, byte[]; dates as ISO text), array
 *   elements in items (Field Objs for OBJECT_ARRAY), children by name in dict; Labels, ValueLabels,
 *   Languages from the manifest. A field whose visibility condition fails is kept with IsNull and no value.
 */
package nativestub;

import eu.id3.bioseal.BiosealFormat;
import eu.id3.bioseal.LogItemType;
import eu.id3.bioseal.ResourceType;
import eu.id3.bioseal.UserAuthenticationMethod;
import eu.id3.bioseal.VerificationResult;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONObject;
import org.json.JSONTokener;

final class SealOps {

    private SealOps() {
    }

    private static final String[] INTS = {"Format", "ExtendedFormat", "HeaderVersion", "ManifestId"};
    private static final String[] TEXTS = {"DocumentType", "DocumentScope", "DocumentIssuingCountry",
        "CertificateAuthorityReference", "CertificateIdentifier"};
    private static final String[] FLAGS = {"ContainsImages", "ContainsPortraits", "ContainsBiometrics",
        "ContainsFaceTemplates", "ContainsFingerTemplates", "ContainsExtensions", "ContainsAuxData", "HasPrefix"};
    private static final String[] OBJECTS = {"Payload", "Manifest", "AuxData", "CertificateInformation",
        "UserAuthentication", "SupportedLanguages", "BiometricVerificationRules"};

    static Lib lib;

    static void install(Lib lib) {
        SealOps.lib = lib;
        lib.on("Bioseal.nSetManifestUrl", a -> {
            Lib.obj(a[0]).set("ManifestUrlSetting", a[1]).set("ManifestUrl", a[1]);
            return 0;
        });
        lib.on("Bioseal.nInitialize", a -> Lib.out(a[0], Lib.put(defaults(new Obj("Bioseal")))));
        lib.on("Bioseal.nClear", a -> {
            Obj seal = Lib.obj(a[0]);
            boolean resource = seal.z("ResourceCallback");
            boolean decryption = seal.z("DecryptionCallback");
            seal.props.clear();
            defaults(seal).set("ResourceCallback", resource).set("DecryptionCallback", decryption);
            return 0;
        });
        lib.on("Bioseal.nSetExternalResourceCallback", a -> {
            Lib.obj(a[0]).set("ResourceCallback", true);
            return 0;
        });
        lib.on("Bioseal.nSetDecryptionCallback", a -> {
            Lib.obj(a[0]).set("DecryptionCallback", true);
            return 0;
        });
        lib.on("Bioseal.nClearDownloadCache", a -> {
            Lib.obj(a[0]).set("Cache", new HashMap<String, byte[]>());
            return 0;
        });
        lib.on("Bioseal.nVerifyFromBuffer", a -> verify((Long) a[0], (byte[]) a[1], a[2]));
        lib.on("Bioseal.nVerifyFromString", a -> {
            Lib.check(a[1] != null);
            return verify((Long) a[0], ((String) a[1]).getBytes(StandardCharsets.UTF_8), a[2]);
        });
        lib.on("Bioseal.nGetVerificationResult", a -> {
            Obj.copyFields(decoded(a[0]).get("VerificationResult"), a[1]);
            return 0;
        });
        for (String k : INTS) {
            lib.on("Bioseal.nGet" + k, a -> Lib.out(a[1], decoded(a[0]).i(k)));
        }
        for (String k : FLAGS) {
            lib.on("Bioseal.nGet" + k, a -> Lib.out(a[1], decoded(a[0]).z(k)));
        }
        for (String k : TEXTS) {
            lib.on("Bioseal.nGet" + k, a -> lib.bytesOut(decoded(a[0]).s(k), a[1], a[2]));
        }
        for (String k : new String[] {"Prefix", "IssuingAgencyCode", "LotlUrl", "TslUrl"}) {
            lib.on("Bioseal.nGet" + k, a -> lib.bytesOut(present(Lib.obj(a[0]).get(k)), a[1], a[2]));
        }
        for (String k : OBJECTS) {
            lib.on("Bioseal.nGet" + k, a -> {
                Obj seal = decoded(a[0]);
                Lib.obj(a[1]).assign((Obj) present(seal.get(k)));
                if (k.equals("Payload") || k.equals("AuxData")) {
                    Lib.obj(a[1]).set("TimeZoneOffset", seal.i("TimeZoneOffset"));
                }
                return 0;
            });
        }
        lib.on("Bioseal.nGetLog", a -> {
            Lib.obj(a[1]).assign(Lib.obj(a[0]).o("Log"));
            return 0;
        });
        lib.on("Bioseal.nGetData", a -> lib.bytesOut(decoded(a[0]).b("Data"), a[1], a[2]));
        for (String k : new String[] {"DocumentIssuingDate", "SignatureDate", "ExpirationDate"}) {
            lib.on("Bioseal.nGet" + k, a -> {
                Obj seal = decoded(a[0]);
                Lib.obj(a[1]).assign(SealOpsFields.dateTime((String) present(seal.get(k)), seal.i("TimeZoneOffset")));
                return 0;
            });
        }
        lib.on("Bioseal.nGetDocumentName", a -> lib.bytesOut(manifestText(a[0], "Names", (String) a[1]), a[2], a[3]));
        lib.on("Bioseal.nGetDocumentDescription",
            a -> lib.bytesOut(manifestText(a[0], "Descriptions", (String) a[1]), a[2], a[3]));
        lib.on("Bioseal.nFindFieldsByExtension", a -> find(a[0], a[2], f -> f.i("ExtensionType") == (Integer) a[1]));
        lib.on("Bioseal.nFindFieldsByExtensionName", a -> find(a[0], a[2],
            f -> f.o("FieldExtension") != null && f.o("FieldExtension").s("Name").equals(a[1])));
        lib.on("Bioseal.nFindBiometrics",
            a -> find(a[0], a[3], f -> SealOpsFields.biometric(f, (Integer) a[1], (String) a[2])));
        lib.on("Bioseal.nComputeSha256", a -> lib.bytesOut(sha256((byte[]) a[0]), a[1], a[2]));
        SealOpsFields.install(lib);
        SealOpsResources.install(lib);
    }

    private static Obj defaults(Obj seal) {
        seal.set("VerifiesSignature", true).set("VerifiesGovernance", false).set("VerifiesCrlUpdates", false);
        seal.set("Cache", new HashMap<String, byte[]>()).set("Log", new Obj("Log"));
        return seal;
    }

    /** The seal of a handle, once a seal was read into it. */
    static Obj decoded(Object handle) {
        Obj seal = Lib.obj(handle);
        if (!seal.z("Decoded")) {
            throw new Lib.Fail("BIOSEAL_NOT_DECODED");
        }
        return seal;
    }

    static <T> T present(T v) {
        if (v == null) {
            throw new Lib.Fail("OBJECT_DOES_NOT_EXIST");
        }
        return v;
    }

    static String sha256(byte[] data) throws Exception {
        Lib.check(data != null);
        StringBuilder s = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    @SuppressWarnings("unchecked")
    private static String manifestText(Object handle, String key, String language) {
        Obj manifest = (Obj) present(decoded(handle).get("Manifest"));
        String text = ((Map<String, String>) manifest.get(key)).get(language);
        if (text == null) {
            throw new Lib.Fail("LANGUAGE_NOT_AVAILABLE");
        }
        return text;
    }

    private static int find(Object handle, Object list, java.util.function.Predicate<Obj> test) {
        Obj seal = decoded(handle);
        Obj out = Lib.obj(list);
        out.items.clear();
        for (String k : new String[] {"Payload", "AuxData"}) {
            if (seal.get(k) != null) {
                SealOpsFields.walk(seal.o(k), f -> {
                    if (test.test(f)) {
                        out.items.add(f.copy().set("TimeZoneOffset", seal.i("TimeZoneOffset")));
                    }
                });
            }
        }
        return 0;
    }

    // ---- the log

    static void log(Obj seal, String type, String error, String message) {
        Obj item = new Obj("LogItem").set("Timestamp", System.currentTimeMillis()).set("Message", message);
        item.set("ItemType", LogItemType.valueOf(type).getValue());
        item.set("ErrorCode", error == null ? 0 : lib.code(error));
        seal.o("Log").items.add(item);
    }

    /** Logs a check and gives its result: 1 passed, 0 failed. */
    static int check(Obj seal, boolean ok, String what, String error) {
        log(seal, ok ? "INFORMATION" : "ERROR", ok ? null : error, what + (ok ? ": passed" : ": failed"));
        return ok ? 1 : 0;
    }

    // ---- verification

    private static int verify(long handle, byte[] data, Object out) throws Exception {
        Lib.check(data != null);
        Obj seal = Lib.obj(handle);
        for (String k : new ArrayList<>(seal.props.keySet())) {
            if (!k.matches("Verifies.*|.*Callback|Cache|LotlUrl|TslUrl|ManifestUrlSetting|TimeZoneOffset")) {
                seal.props.remove(k);
            }
        }
        seal.set("Log", new Obj("Log"));
        Map<String, Object> json;
        Map<String, Object> header;
        try {
            json = map(parse(new String(data, StandardCharsets.UTF_8)));
            header = map(json.get("header"));
            readHeader(seal, header);
            seal.set("Payload", SealOpsFields.field("payload", map(json.get("payload"))));
            if (json.get("aux") != null) {
                seal.set("AuxData", SealOpsFields.field("aux", map(json.get("aux"))));
            }
        } catch (RuntimeException e) {
            log(seal, "ERROR", "DECODING_FAILED", "not a seal: " + e.getMessage());
            throw new Lib.Fail(e instanceof Lib.Fail && ((Lib.Fail) e).error.equals("WRONG_PREFIX") ? "WRONG_PREFIX" : "DECODING_FAILED");
        }
        seal.set("Data", data.clone()).set("Decoded", true);
        log(seal, "INFORMATION", null, "seal decoded: " + BiosealFormat.fromValue(seal.i("Format")));
        VerificationResult r = new VerificationResult(-1, -1, -1, -1, -1, -1, -1, -1, -1);
        Map<String, Object> manifest = SealOpsResources.manifest(handle, seal);

        List<X509Certificate> chain = null;
        if (seal.z("VerifiesSignature")) {
            chain = SealOpsResources.certificates(handle, seal);
            r.vdsSignatureVerified = check(seal, chain != null && signed(json, chain.get(0)), "seal signature", "INVALID_SIGNATURE");
            if (chain != null) {
                SealOpsResources.certificateChecks(handle, seal, chain, r);
            }
        }
        String expiry = (String) seal.get("ExpirationDate");
        LocalDate today = LocalDate.now(ZoneOffset.ofTotalSeconds(seal.i("TimeZoneOffset") * 60));
        r.vdsNotExpired = check(seal, expiry == null || !today.isAfter(LocalDate.parse(expiry.substring(0, 10))),
            "seal expiry", "BIOSEAL_EXPIRED");
        if (seal.z("VerifiesGovernance")) {
            SealOpsResources.governance(handle, seal, manifest, chain, r);
        }
        SealOpsFields.content(handle, seal, manifest, r);
        seal.set("VerificationResult", r);
        Obj.copyFields(r, out);
        return 0;
    }

    private static void readHeader(Obj seal, Map<String, Object> h) {
        int format = BiosealFormat.valueOf((String) h.get("format")).getValue();
        Lib.check(format > 0 && h.get("documentType") != null && h.get("country") != null);
        String prefix = (String) h.get("prefix");
        int extended = format;
        if (prefix != null) {
            if (format == 1) {
                throw new Lib.Fail("WRONG_PREFIX");
            }
            extended = format == 2 || format == 5 ? 5 : 4;
        }
        seal.set("Format", format).set("ExtendedFormat", extended).set("HasPrefix", prefix != null);
        seal.set("HeaderVersion", ((Number) h.getOrDefault("headerVersion", 1)).intValue());
        seal.set("ManifestId", ((Number) h.getOrDefault("manifestId", 0)).intValue());
        String[][] texts = {{"documentType", "DocumentType"}, {"documentScope", "DocumentScope"},
            {"country", "DocumentIssuingCountry"}, {"agency", "IssuingAgencyCode"}, {"prefix", "Prefix"},
            {"certificateReference", "CertificateAuthorityReference"}, {"certificateIdentifier", "CertificateIdentifier"},
            {"manifestUrl", "ManifestUrl"}, {"certificateUrl", "CertificateUrl"}, {"crlUrl", "CrlUrl"},
            {"issuingDate", "DocumentIssuingDate"}, {"signatureDate", "SignatureDate"}, {"expiryDate", "ExpirationDate"}};
        for (String[] t : texts) {
            if (h.get(t[0]) != null) {
                seal.set(t[1], h.get(t[0]).toString());
            }
        }
        for (String k : new String[] {"DocumentScope", "CertificateAuthorityReference", "CertificateIdentifier"}) {
            seal.props.putIfAbsent(k, "");
        }
        for (String k : new String[] {"DocumentIssuingDate", "SignatureDate", "ExpirationDate"}) {
            if (seal.get(k) != null) {
                SealOpsFields.dateTime(seal.s(k), 0);
            }
        }
        if (seal.get("ManifestUrlSetting") != null) {
            seal.set("ManifestUrl", seal.get("ManifestUrlSetting"));
        }
        Obj auth = new Obj("UserAuthentication");
        if (h.get("userAuthentication") != null) {
            Map<String, Object> u = map(h.get("userAuthentication"));
            auth.set("Method", UserAuthenticationMethod.valueOf((String) u.get("method")).getValue());
            auth.set("PasswordFieldName", u.getOrDefault("passwordField", "").toString());
            auth.set("PasswordHashAlgorithm", u.getOrDefault("hashAlgorithm", "").toString());
        }
        seal.set("UserAuthentication", auth);
    }

    private static boolean signed(Map<String, Object> json, X509Certificate cert) {
        try {
            Map<String, Object> signed = new TreeMap<>();
            signed.put("header", json.get("header"));
            signed.put("payload", json.get("payload"));
            Signature s = Signature.getInstance("SHA256with" + (cert.getPublicKey().getAlgorithm().equals("EC") ? "ECDSA" : "RSA"));
            s.initVerify(cert.getPublicKey());
            s.update(canon(signed).getBytes(StandardCharsets.UTF_8));
            return json.get("signature") != null && s.verify(Base64.getDecoder().decode((String) json.get("signature")));
        } catch (Exception e) {
            return false;
        }
    }

    // ---- JSON, keeping the order of the members

    /** Parses JSON into LinkedHashMap, ArrayList and org.json's scalars (null as JSONObject.NULL). */
    static Object parse(String text) {
        JSONTokener t = new JSONTokener(text) {
            @Override
            public Object nextValue() {
                char c = nextClean();
                if (c != '{' && c != '[') {
                    back();
                    return super.nextValue();
                }
                Map<String, Object> obj = new java.util.LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                char end = c == '{' ? '}' : ']';
                if (nextClean() == end) {
                    return c == '{' ? obj : list;
                }
                back();
                while (true) {
                    if (c == '{') {
                        Object key = nextValue();
                        if (!(key instanceof String) || nextClean() != ':') {
                            throw syntaxError("bad member");
                        }
                        obj.put((String) key, nextValue());
                    } else {
                        list.add(nextValue());
                    }
                    char n = nextClean();
                    if (n == end) {
                        return c == '{' ? obj : list;
                    }
                    if (n != ',') {
                        throw syntaxError("expected , or " + end);
                    }
                }
            }
        };
        Object v = t.nextValue();
        if (t.nextClean() != 0) {
            throw new IllegalArgumentException("text after the JSON value");
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object v) {
        if (!(v instanceof Map)) {
            throw new IllegalArgumentException("an object is expected");
        }
        return (Map<String, Object>) v;
    }

    /** Compact JSON with the keys of every object sorted: the signed form. */
    static String canon(Object v) {
        if (v instanceof Map) {
            StringBuilder s = new StringBuilder("{");
            new TreeMap<>(map(v)).forEach((k, x) -> s.append(s.length() > 1 ? "," : "").append(JSONObject.quote(k))
                .append(':').append(canon(x)));
            return s.append('}').toString();
        }
        if (v instanceof List) {
            StringBuilder s = new StringBuilder("[");
            for (Object x : (List<?>) v) {
                s.append(s.length() > 1 ? "," : "").append(canon(x));
            }
            return s.append(']').toString();
        }
        return JSONObject.valueToString(v);
    }

    static int resourceType(String name) {
        return ResourceType.valueOf(name).getValue();
    }
}
