/*
 * Part of the stand-in for the native libraries (see NativeStub), with SealOps: the resources a seal
 * needs (manifest, certificate, CRL, TSL, LOTL) asked of the caller's callback (ResourceCallbackArgs)
 * or downloaded, the certificate's checks and its information (CertificateInformation), read with
 * java.security from the certificate itself. Layout: see SealOps.
 */
package nativestub;

import eu.id3.bioseal.BiometricDataType;
import eu.id3.bioseal.VerificationResult;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

final class SealOpsResources {

    private SealOpsResources() {
    }

    private static final String[] KEY_USAGES = {"digitalSignature", "nonRepudiation", "keyEncipherment",
        "dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly"};

    static void install(Lib lib) {
        lib.on("ResourceCallbackArgs.nDownload", a -> {
            Obj args = Lib.obj(a[0]);
            args.set("OutputData", download(args.s("Uri")));
            return 0;
        });
        lib.on("ResourceCallbackArgs.nDownloadStringFile",
            a -> lib.bytesOut(new String(download((String) a[1]), StandardCharsets.UTF_8), a[2], a[3]));
        lib.on("ResourceCallbackArgs.nComputeSha256",
            a -> lib.bytesOut(SealOps.sha256(SealOps.present(Lib.obj(a[0]).b("OutputData"))), a[1], a[2]));
    }

    static byte[] download(String uri) {
        try {
            URL url = new URL(uri);
            if (!url.getProtocol().matches("https?|file")) {
                throw new Lib.Fail("URL_PARSING_ERROR");
            }
            URLConnection c = url.openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (java.net.MalformedURLException e) {
            throw new Lib.Fail("URL_PARSING_ERROR");
        } catch (java.io.IOException e) {
            throw new Lib.Fail("DOWNLOAD_ERROR");
        }
    }

    /** Calls a static callback of Bioseal (as native code calls back into Java) with a new argument object. */
    static int callback(String method, long handle, Obj seal, Obj args) {
        long h = Lib.put(args);
        try {
            Method m = Class.forName("eu.id3.bioseal.Bioseal").getDeclaredMethod(method, long.class, long.class);
            m.setAccessible(true);
            return (Integer) m.invoke(null, handle, h);
        } catch (InvocationTargetException e) {
            SealOps.log(seal, "ERROR", "EXCEPTION_IN_CALLBACK", method + " threw " + e.getCause());
        } catch (ReflectiveOperationException e) {
            SealOps.log(seal, "ERROR", "EXCEPTION_IN_CALLBACK", method + ": " + e);
        } finally {
            Lib.remove(h);
        }
        return SealOps.lib.code("EXCEPTION_IN_CALLBACK");
    }

    /** A resource from the caller's callback when one is set (else downloaded), kept in the seal's cache by name. */
    @SuppressWarnings("unchecked")
    static byte[] resource(long handle, Obj seal, String type, String uri, String name) {
        Map<String, byte[]> cache = (Map<String, byte[]>) seal.get("Cache");
        byte[] data = null;
        if (seal.z("ResourceCallback")) {
            Obj args = new Obj("ResourceCallbackArgs").set("Uri", uri == null ? "" : uri).set("ResourceName", name);
            args.set("ResourceType", SealOps.resourceType(type)).set("RequiresUpdate", !cache.containsKey(name));
            data = callback("_externalResourceCallbackStatic", handle, seal, args) == 0 ? args.b("OutputData") : null;
        } else if (!cache.containsKey(name) && uri != null) {
            try {
                data = download(uri);
            } catch (Lib.Fail e) {
                SealOps.log(seal, "ERROR", e.error, type + " " + uri + " not downloaded");
            }
        }
        data = data != null ? data : cache.get(name);
        if (data == null) {
            SealOps.log(seal, "ERROR", "RESOURCE_NOT_FOUND", type + " " + name + " not available");
            return null;
        }
        cache.put(name, data);
        SealOps.log(seal, "INFORMATION", null, type + " " + name + " read");
        return data;
    }

    // ---- the manifest

    @SuppressWarnings("unchecked")
    static Map<String, Object> manifest(long handle, Obj seal) {
        if (seal.get("ManifestUrl") == null) {
            return null;
        }
        byte[] data = resource(handle, seal, "MANIFEST", seal.s("ManifestUrl"), "manifest-" + seal.i("ManifestId"));
        if (data == null) {
            return null;
        }
        Map<String, Object> m;
        try {
            m = SealOps.map(SealOps.parse(new String(data, StandardCharsets.UTF_8)));
        } catch (RuntimeException e) {
            SealOps.log(seal, "ERROR", "BAD_INPUT_MANIFEST", "the manifest is not JSON: " + e.getMessage());
            return null;
        }
        Obj o = new Obj("Manifest").set("Text", new String(data, StandardCharsets.UTF_8));
        Map<String, Object> names = m.get("name") instanceof Map ? SealOps.map(m.get("name")) : Map.of();
        o.set("Names", new LinkedHashMap<>(names));
        o.set("Descriptions", new LinkedHashMap<>(m.get("description") instanceof Map ? SealOps.map(m.get("description")) : Map.of()));
        List<Object> languages = m.get("languages") instanceof List ? new ArrayList<>((List<Object>) m.get("languages"))
            : new ArrayList<>(names.keySet());
        o.set("Languages", languages);
        Obj supported = new Obj("StringArray");
        supported.items.addAll(languages);
        seal.set("Manifest", o).set("SupportedLanguages", supported);
        Obj rules = new Obj("BiometricVerificationRules");
        if (m.get("biometricVerificationRules") instanceof Map) {
            Map<String, Object> r = SealOps.map(m.get("biometricVerificationRules"));
            rules.set("VerifyAll", Boolean.TRUE.equals(r.get("verifyAll")));
            for (Object x : (List<Object>) r.getOrDefault("rules", List.of())) {
                Map<String, Object> rule = SealOps.map(x);
                rules.items.add(new Obj("BiometricVerificationRule")
                    .set("DataType", BiometricDataType.valueOf((String) rule.get("dataType")).getValue())
                    .set("Count", ((Number) rule.getOrDefault("count", 1)).intValue())
                    .set("Threshold", ((Number) rule.getOrDefault("threshold", 0)).intValue()));
            }
        }
        seal.set("BiometricVerificationRules", rules);
        return m;
    }

    // ---- the certificate

    /** The certificate chain the seal names, signer first, or null when it can't be had or isn't the one named. */
    static List<X509Certificate> certificates(long handle, Obj seal) {
        String name = "certificate-" + seal.s("CertificateAuthorityReference") + "-" + seal.s("CertificateIdentifier");
        byte[] data = resource(handle, seal, "CERTIFICATE", (String) seal.get("CertificateUrl"), name);
        if (data == null) {
            return null;
        }
        List<X509Certificate> chain = new ArrayList<>();
        try {
            CertificateFactory f = CertificateFactory.getInstance("X.509");
            f.generateCertificates(new ByteArrayInputStream(data)).forEach(c -> chain.add((X509Certificate) c));
        } catch (Exception e) {
            SealOps.log(seal, "ERROR", "NO_CERTIFICATE_FOUND", "the certificate can't be read: " + e.getMessage());
            return null;
        }
        if (chain.isEmpty()) {
            SealOps.log(seal, "ERROR", "NO_CERTIFICATE_FOUND", "no certificate in " + name);
            return null;
        }
        X509Certificate signer = chain.get(0);
        seal.set("CertificateInformation", information(signer));
        String id = seal.s("CertificateIdentifier");
        if (!id.isEmpty() && !new java.math.BigInteger(id.matches("[0-9A-Fa-f]+") ? id : "-1", 16).equals(signer.getSerialNumber())) {
            SealOps.log(seal, "ERROR", "NO_CERTIFICATE_FOUND", "the certificate is not the one the seal names (" + id + ")");
            return null;
        }
        return chain;
    }

    static void certificateChecks(long handle, Obj seal, List<X509Certificate> chain, VerificationResult r) {
        X509Certificate signer = chain.get(0);
        X509Certificate ca = chain.get(chain.size() - 1);
        boolean[] usage = signer.getKeyUsage();
        r.signingCertificateUsageAuthorized = SealOps.check(seal, usage == null || usage[0],
            "signing certificate usage (digitalSignature)", "AUTHORIZED_USAGE_FAILED");
        String when = seal.get("SignatureDate") != null ? seal.s("SignatureDate") : null;
        Date at = when == null ? new Date() : Date.from(when.length() == 10
            ? Instant.parse(when + "T00:00:00Z") : SealOpsFields.instant(when));
        boolean signerValid = valid(signer, at);
        SealOps.check(seal, signerValid, "signing certificate validity", "SIGNING_CERTIFICATE_EXPIRED");
        boolean linked = true;
        for (int i = 0; i < chain.size(); i++) {
            linked &= signedBy(chain.get(i), chain.get(Math.min(i + 1, chain.size() - 1))) && (i == 0 || valid(chain.get(i), at));
        }
        if (seal.z("VerifiesCrlUpdates") && seal.get("CrlUrl") != null) {
            byte[] crl = resource(handle, seal, "CRL", seal.s("CrlUrl"), "crl-" + seal.s("CertificateAuthorityReference"));
            try {
                X509CRL list = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(crl));
                list.verify(chain.get(Math.min(1, chain.size() - 1)).getPublicKey());
                linked &= SealOps.check(seal, !list.isRevoked(signer), "signing certificate not revoked", "INVALID_CERTIFICATION_CHAIN") == 1;
            } catch (Exception e) {
                SealOps.log(seal, "WARNING", "REVOCATION_INFO_VALIDITY_PERIOD", "no usable CRL: " + e.getMessage());
            }
        }
        r.certificationChainVerified = SealOps.check(seal, linked && signerValid, "certification chain", "INVALID_CERTIFICATION_CHAIN");
        r.caCertificateVerified = SealOps.check(seal, signedBy(ca, ca) && valid(ca, new Date()), "CA certificate",
            "UNABLE_TO_VERIFY_CERTIFICATE_CHAIN");
    }

    private static boolean valid(X509Certificate c, Date at) {
        try {
            c.checkValidity(at);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean signedBy(X509Certificate c, X509Certificate issuer) {
        try {
            c.verify(issuer.getPublicKey());
            return c.getIssuerX500Principal().equals(issuer.getSubjectX500Principal());
        } catch (Exception e) {
            return false;
        }
    }

    // ---- governance: TSL, LOTL, manifest

    @SuppressWarnings("unchecked")
    static void governance(long handle, Obj seal, Map<String, Object> manifest, List<X509Certificate> chain, VerificationResult r)
        throws Exception {
        String tslUrl = (String) seal.get("TslUrl");
        List<String> tsl = tslUrl == null ? null : SealViews.texts(resource(handle, seal, "TSL", tslUrl, "tsl-" + tslUrl),
            "ServiceInformation", "ServiceDigitalIdentity", "DigitalId", "X509Certificate");
        r.tslGovernanceValid = SealOps.check(seal, tsl != null && chain != null
            && tsl.contains(Base64.getEncoder().encodeToString(chain.get(chain.size() - 1).getEncoded())),
            "TSL lists the CA certificate", "BAD_INPUT_TSL");
        if (seal.get("LotlUrl") != null) {
            List<String> lotl = SealViews.texts(resource(handle, seal, "LOTL", seal.s("LotlUrl"), "lotl-" + seal.s("LotlUrl")),
                "OtherTSLPointer", "TSLLocation");
            r.lotlGovernanceValid = SealOps.check(seal, lotl != null && lotl.contains(tslUrl), "LOTL names the TSL", "BAD_INPUT_LOTL");
        }
        List<Object> refs = manifest == null ? null : (List<Object>) manifest.get("certificateReferences");
        r.manifestGovernanceValid = SealOps.check(seal, manifest != null
            && ((Number) manifest.getOrDefault("manifestId", -1)).intValue() == seal.i("ManifestId")
            && (refs == null || refs.contains(seal.s("CertificateAuthorityReference"))), "manifest governance", "BAD_INPUT_MANIFEST");
        r.governanceValid = r.tslGovernanceValid == 1 && r.manifestGovernanceValid == 1 && r.lotlGovernanceValid != 0 ? 1 : 0;
    }

    // ---- what a certificate says

    static Obj information(X509Certificate c) {
        Obj o = new Obj("CertificateInformation");
        names(o, "Issuer", c.getIssuerX500Principal());
        names(o, "Subject", c.getSubjectX500Principal());
        o.set("NotBefore", SealOpsFields.dateTime(c.getNotBefore().toInstant().toString(), 0));
        o.set("NotAfter", SealOpsFields.dateTime(c.getNotAfter().toInstant().toString(), 0));
        o.set("SerialNumber", c.getSerialNumber().toByteArray()).set("SerialNumberString", c.getSerialNumber().toString(16).toUpperCase());
        o.set("SignatureAlgorithm", c.getSigAlgName()).set("Version", c.getVersion()).set("PublicKey", c.getPublicKey().getEncoded());
        try {
            o.set("Data", c.getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Obj usage = new Obj("StringArray");
        boolean[] u = c.getKeyUsage();
        for (int i = 0; u != null && i < u.length && i < KEY_USAGES.length; i++) {
            if (u[i]) {
                usage.items.add(KEY_USAGES[i]);
            }
        }
        Obj policies = new Obj("StringArray");
        Obj extensions = new Obj("CertificateExtensionList");
        TreeSet<String> critical = new TreeSet<>(c.getCriticalExtensionOIDs() == null ? List.of() : c.getCriticalExtensionOIDs());
        TreeSet<String> oids = new TreeSet<>(critical);
        oids.addAll(c.getNonCriticalExtensionOIDs() == null ? List.of() : c.getNonCriticalExtensionOIDs());
        for (String oid : oids) {
            byte[] v = c.getExtensionValue(oid);
            int[] t = tlv(v, 0);
            byte[] inner = Arrays.copyOfRange(v, t[1], t[2]);
            extensions.items.add(new Obj("CertificateExtension").set("Oid", oid).set("Value", inner).set("Critical", critical.contains(oid)));
            if (oid.equals("2.5.29.32")) {
                int[] seq = tlv(inner, 0);
                for (int p = seq[1]; p < seq[2]; p = tlv(inner, p)[2]) {
                    int[] id = tlv(inner, tlv(inner, p)[1]);
                    policies.items.add(oid(inner, id[1], id[2]));
                }
            }
        }
        return o.set("KeyUsage", usage).set("Policies", policies).set("CertificateExtensionList", extensions);
    }

    private static void names(Obj o, String who, X500Principal p) {
        String dn = p.getName(X500Principal.RFC2253);
        o.set(who + "DistinguishedName", dn);
        Map<String, String> keys = Map.of("CN", "CommonName", "O", "Organization", "C", "Country", "OU", "OrganizationalUnit");
        keys.values().forEach(k -> o.set(who + k, ""));
        try {
            for (Rdn rdn : new LdapName(dn).getRdns()) {
                if (keys.containsKey(rdn.getType().toUpperCase())) {
                    o.set(who + keys.get(rdn.getType().toUpperCase()), rdn.getValue().toString());
                }
            }
        } catch (javax.naming.InvalidNameException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A DER element at p: its tag, the start and the end of its content. */
    private static int[] tlv(byte[] d, int p) {
        int len = d[p + 1] & 0xff;
        int q = p + 2;
        if (len > 0x7f) {
            int n = len & 0x7f;
            len = 0;
            for (int i = 0; i < n; i++) {
                len = len << 8 | d[q++] & 0xff;
            }
        }
        return new int[] {d[p] & 0xff, q, q + len};
    }

    private static String oid(byte[] d, int s, int e) {
        StringBuilder out = new StringBuilder().append((d[s] & 0xff) / 40).append('.').append((d[s] & 0xff) % 40);
        long v = 0;
        for (int i = s + 1; i < e; i++) {
            v = v << 7 | d[i] & 0x7f;
            if ((d[i] & 0x80) == 0) {
                out.append('.').append(v);
                v = 0;
            }
        }
        return out.toString();
    }
}
