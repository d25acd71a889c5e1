/*
 * Part of the stand-in for the native libraries (see NativeStub), with SealViews: the views of a
 * verified seal (Bioseal's HTML view, the seal as JSON and XML) and of a Log (JSON and HTML),
 * written from the wrappers' calls. It reads the seal as SealOps leaves it in the Bioseal Obj.
 *
 * HTML: a template's {{...}} placeholders are filled: {{PATH}} the localized value of a field of the
 *   payload (PATH: names and list indexes joined by dots, "aux." for the aux data), {{label:PATH}} its
 *   label, {{header:NAME}} a header member (names of the JSON view), {{document:name}} the document's
 *   name, {{header}}, {{fields}} and {{aux}} the tables of the default page; an unknown placeholder is left
 *   empty. Labels and values are those of the manifest's first language. Pictures (image and portrait
 *   fields) are <img> elements, inline as data: URIs when asked, else naming a file PATH.EXT.
 * JSON: {"header": {format, headerVersion, ..., as in the seal}, "fields": {payload tree}, "aux": {...}}
 *   added to the JSON object given (if any); binary values in base64, hidden fields null.
 * XML: <vds><header><format>...</format>...</header><fields><field name type [label] [null]>...</field>
 *   ...</fields><aux>...</aux></vds>, or these elements added to the root of the XML document given.
 * Log: {"serviceUrl": ..., "items": [{timestamp, type, error, errorCode, message}]} or an HTML table;
 *   errors (ERROR items and items with an error code) only when asked.
 */
package nativestub;

import eu.id3.bioseal.BiosealError;
import eu.id3.bioseal.BiosealFormat;
import eu.id3.bioseal.FieldType;
import eu.id3.bioseal.LogItemType;
import eu.id3.bioseal.VerificationResult;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class SealViewsPages {

    private SealViewsPages() {
    }

    private static final int IMAGE = 2;
    private static final int PORTRAIT = 3;

    /** Header members: JSON name, the seal's property, the default page's label. */
    private static final String[][] HEADER = {{"format", "Format", "Format"}, {"headerVersion", "HeaderVersion", "Header version"},
        {"manifestId", "ManifestId", "Manifest"}, {"country", "DocumentIssuingCountry", "Issuing country"},
        {"agency", "IssuingAgencyCode", "Issuing agency"}, {"documentType", "DocumentType", "Document type"},
        {"documentScope", "DocumentScope", "Document scope"}, {"issuingDate", "DocumentIssuingDate", "Issuing date"},
        {"signatureDate", "SignatureDate", "Signature date"}, {"expiryDate", "ExpirationDate", "Expiry date"},
        {"certificateReference", "CertificateAuthorityReference", "Certificate authority"},
        {"certificateIdentifier", "CertificateIdentifier", "Certificate"}, {"prefix", "Prefix", "Prefix"},
        {"manifestUrl", "ManifestUrl", "Manifest URL"}};

    private static final String PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>{{document:name}}</title>\n"
        + "<style>body{font-family:sans-serif}table{border-collapse:collapse}th,td{border:1px solid #ccc;padding:4px;"
        + "text-align:left;vertical-align:top}img{max-width:240px}</style></head>\n"
        + "<body><h1>{{document:name}}</h1>\n{{header}}\n{{fields}}\n{{aux}}\n</body></html>\n";

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\{\\s*([^{}]*?)\\s*\\}\\}");

    static void install(Lib lib) {
        lib.on("Bioseal.nBuildHtmlView", a -> {
            Obj seal = SealOps.decoded(a[0]);
            seal.set("HtmlView", html(seal, (String) a[1], (Boolean) a[2]));
            return 0;
        });
        lib.on("Bioseal.nGetHtmlView", a -> lib.bytesOut(SealOps.present(SealOps.decoded(a[0]).get("HtmlView")), a[1], a[2]));
        lib.on("Bioseal.nBuildVdsAsJson", a -> lib.bytesOut(json(SealOps.decoded(a[0]), (String) a[1]), a[2], a[3]));
        lib.on("Bioseal.nBuildVdsAsXml", a -> lib.bytesOut(xml(SealOps.decoded(a[0]), (String) a[1]), a[2], a[3]));
        lib.on("Log.nExportToJson", a -> lib.bytesOut(logJson(Lib.obj(a[0]), (String) a[1], (Boolean) a[2]), a[3], a[4]));
        lib.on("Log.nExportToHtml", a -> lib.bytesOut(logHtml(Lib.obj(a[0]), (Boolean) a[1]), a[2], a[3]));
    }

    // ---- the seal's parts

    private static Map<String, Object> header(Obj seal) {
        Map<String, Object> h = new LinkedHashMap<>();
        for (String[] k : HEADER) {
            Object v = seal.get(k[1]);
            if (v != null) {
                h.put(k[0], k[1].equals("Format") ? BiosealFormat.fromValue((Integer) v).name() : v);
            }
        }
        return h;
    }

    /** The manifest's first language, or null without a manifest. */
    private static String language(Obj seal) {
        Obj m = seal.o("Manifest");
        List<?> l = m == null ? null : (List<?>) m.get("Languages");
        return l == null || l.isEmpty() ? null : l.get(0).toString();
    }

    private static String localized(Object texts, String lang, String otherwise) {
        Object t = texts instanceof Map && lang != null ? ((Map<?, ?>) texts).get(lang) : null;
        return t == null ? otherwise : t.toString();
    }

    private static String label(Obj f, String lang) {
        return localized(f.get("Labels"), lang, f.s("Name"));
    }

    private static String type(Obj f) {
        return FieldType.fromValue(f.i("FieldType")).name();
    }

    /** A field's value as plain data: maps, lists, scalars and byte[]; null when hidden or absent. */
    private static Object value(Obj f) {
        if (f.z("IsNull")) {
            return null;
        }
        String type = type(f);
        if (type.equals("OBJECT")) {
            Map<String, Object> m = new LinkedHashMap<>();
            f.dict.forEach((k, c) -> m.put(k, value((Obj) c)));
            return m;
        }
        if (type.endsWith("_ARRAY")) {
            List<Object> l = new ArrayList<>();
            f.items.forEach(x -> l.add(x instanceof Obj ? value((Obj) x) : x));
            return l;
        }
        return f.get("Value");
    }

    // ---- JSON

    private static String json(Obj seal, String base) {
        Map<String, Object> doc = new LinkedHashMap<>();
        if (base != null && !base.isBlank()) {
            try {
                doc = SealOps.map(SealOps.parse(base));
            } catch (RuntimeException e) {
                throw new Lib.Fail("INVALID_PARAMETER");
            }
        }
        doc.put("header", header(seal));
        doc.put("fields", value(seal.o("Payload")));
        if (seal.get("AuxData") != null) {
            doc.put("aux", value(seal.o("AuxData")));
        }
        return toJson(doc);
    }

    static String toJson(Object v) {
        StringBuilder s = new StringBuilder();
        if (v instanceof Map) {
            ((Map<?, ?>) v).forEach((k, x) -> s.append(s.length() == 0 ? "{" : ",").append(JSONObject.quote(k.toString()))
                .append(':').append(toJson(x)));
            return s.length() == 0 ? "{}" : s.append('}').toString();
        }
        if (v instanceof List) {
            ((List<?>) v).forEach(x -> s.append(s.length() == 0 ? "[" : ",").append(toJson(x)));
            return s.length() == 0 ? "[]" : s.append(']').toString();
        }
        if (v instanceof byte[]) {
            return JSONObject.quote(Base64.getEncoder().encodeToString((byte[]) v));
        }
        return v instanceof String ? JSONObject.quote((String) v) : JSONObject.valueToString(v);
    }

    // ---- XML

    private static String xml(Obj seal, String base) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = f.newDocumentBuilder();
        builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
        Document doc;
        if (base != null && !base.isBlank()) {
            try {
                doc = builder.parse(new ByteArrayInputStream(base.getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new Lib.Fail("INVALID_PARAMETER");
            }
        } else {
            doc = builder.newDocument();
            doc.appendChild(doc.createElement("vds"));
        }
        Element root = doc.getDocumentElement();
        Element header = (Element) root.appendChild(doc.createElement("header"));
        header(seal).forEach((k, v) -> header.appendChild(doc.createElement(k)).setTextContent(v.toString()));
        String lang = language(seal);
        for (String[] part : new String[][] {{"fields", "Payload"}, {"aux", "AuxData"}}) {
            if (seal.get(part[1]) != null) {
                Element e = (Element) root.appendChild(doc.createElement(part[0]));
                seal.o(part[1]).dict.values().forEach(c -> e.appendChild(field(doc, (Obj) c, lang)));
            }
        }
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    private static Element field(Document doc, Obj f, String lang) {
        Element e = doc.createElement("field");
        e.setAttribute("name", f.s("Name"));
        e.setAttribute("type", type(f));
        if (f.get("Labels") instanceof Map && ((Map<?, ?>) f.get("Labels")).get(lang) != null) {
            e.setAttribute("label", label(f, lang));
        }
        if (f.z("IsNull")) {
            e.setAttribute("null", "true");
        } else if (type(f).equals("OBJECT")) {
            f.dict.values().forEach(c -> e.appendChild(field(doc, (Obj) c, lang)));
        } else if (type(f).endsWith("_ARRAY")) {
            for (Object x : f.items) {
                if (x instanceof Obj) {
                    e.appendChild(field(doc, (Obj) x, lang));
                } else {
                    e.appendChild(doc.createElement("item")).setTextContent(scalar(x));
                }
            }
        } else {
            e.setTextContent(scalar(f.get("Value")));
        }
        return e;
    }

    private static String scalar(Object v) {
        return v instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) v) : String.valueOf(v);
    }

    // ---- HTML

    private static String html(Obj seal, String template, boolean inline) {
        String lang = language(seal);
        Matcher m = PLACEHOLDER.matcher(template == null || template.isBlank() ? PAGE : template);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String p = m.group(1);
            String v;
            if (p.equals("fields")) {
                v = table(seal.o("Payload").dict.values(), "", lang, inline);
            } else if (p.equals("aux")) {
                v = seal.get("AuxData") == null ? "" : table(seal.o("AuxData").dict.values(), "aux", lang, inline);
            } else if (p.equals("header")) {
                v = headerTable(seal);
            } else if (p.equals("document:name")) {
                v = esc(localized(seal.o("Manifest") == null ? null : seal.o("Manifest").get("Names"), lang, seal.s("DocumentType")));
            } else if (p.startsWith("header:")) {
                Object h = header(seal).get(p.substring(7));
                v = h == null ? "" : esc(h.toString());
            } else if (p.startsWith("label:")) {
                Obj f = find(seal, p.substring(6));
                v = f == null ? "" : esc(label(f, lang));
            } else {
                Obj f = find(seal, p);
                v = f == null ? "" : valueHtml(f, p, lang, inline);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(v));
        }
        return m.appendTail(out).toString();
    }

    /** The field at a path of names and indexes, or null. */
    private static Obj find(Obj seal, String path) {
        Obj f = seal.o("Payload");
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length && f != null; i++) {
            String p = parts[i];
            if (i == 0 && p.equals("aux") && !f.dict.containsKey(p)) {
                f = seal.o("AuxData");
            } else if (f.dict.containsKey(p)) {
                f = (Obj) f.dict.get(p);
            } else if (p.matches("\\d{1,9}") && Integer.parseInt(p) < f.items.size() && f.items.get(Integer.parseInt(p)) instanceof Obj) {
                f = (Obj) f.items.get(Integer.parseInt(p));
            } else {
                f = null;
            }
        }
        return f;
    }

    private static String headerTable(Obj seal) {
        StringBuilder s = new StringBuilder("<table class=\"header\">");
        Map<String, Object> h = header(seal);
        for (String[] k : HEADER) {
            if (h.containsKey(k[0])) {
                s.append("<tr><th>").append(k[2]).append("</th><td>").append(esc(h.get(k[0]).toString())).append("</td></tr>");
            }
        }
        Object r = seal.get("VerificationResult");
        int signature = r instanceof VerificationResult ? ((VerificationResult) r).vdsSignatureVerified : -1;
        s.append("<tr><th>Signature</th><td>").append(signature == 1 ? "valid" : signature == 0 ? "not valid" : "not checked");
        return s.append("</td></tr></table>").toString();
    }

    private static String table(Iterable<Object> fields, String path, String lang, boolean inline) {
        StringBuilder s = new StringBuilder("<table class=\"fields\">");
        for (Object c : fields) {
            Obj f = (Obj) c;
            s.append("<tr><th>").append(esc(label(f, lang))).append("</th><td>")
                .append(valueHtml(f, path.isEmpty() ? f.s("Name") : path + "." + f.s("Name"), lang, inline)).append("</td></tr>");
        }
        return s.append("</table>").toString();
    }

    private static String valueHtml(Obj f, String path, String lang, boolean inline) {
        if (f.z("IsNull")) {
            return "";
        }
        String type = type(f);
        if (type.equals("OBJECT")) {
            return table(f.dict.values(), path, lang, inline);
        }
        StringBuilder s = new StringBuilder();
        if (type.equals("OBJECT_ARRAY")) {
            s.append("<ol>");
            for (int i = 0; i < f.items.size(); i++) {
                s.append("<li>").append(table(((Obj) f.items.get(i)).dict.values(), path + "." + i, lang, inline)).append("</li>");
            }
            return s.append("</ol>").toString();
        }
        if (type.equals("BINARY")) {
            return binary(f, (byte[]) f.get("Value"), path, inline, lang);
        }
        if (type.equals("BINARY_ARRAY")) {
            for (int i = 0; i < f.items.size(); i++) {
                s.append(i > 0 ? " " : "").append(binary(f, (byte[]) f.items.get(i), path + "." + i, inline, lang));
            }
            return s.toString();
        }
        if (type.endsWith("_ARRAY")) {
            for (Object x : f.items) {
                s.append(s.length() > 0 ? ", " : "").append(esc(String.valueOf(x)));
            }
            return s.toString();
        }
        String text = String.valueOf(f.get("Value"));
        Object labels = f.get("ValueLabels") instanceof Map ? ((Map<?, ?>) f.get("ValueLabels")).get(text) : null;
        return esc(localized(labels, lang, text));
    }

    /** A picture as an <img> (inline, or naming a file), other bytes by their count. */
    private static String binary(Obj f, byte[] data, String path, boolean inline, String lang) {
        String[] kind = imageKind(data);
        int ext = f.i("ExtensionType");
        if (kind == null && ext != IMAGE && ext != PORTRAIT) {
            return "(" + data.length + " bytes)";
        }
        kind = kind != null ? kind : new String[] {"application/octet-stream", "bin"};
        String src = inline ? "data:" + kind[0] + ";base64," + Base64.getEncoder().encodeToString(data) : path + "." + kind[1];
        return "<img src=\"" + esc(src) + "\" alt=\"" + esc(label(f, lang)) + "\">";
    }

    /** The MIME type and file extension of a picture's bytes, or null. */
    private static String[] imageKind(byte[] d) {
        String head = new String(d, 0, Math.min(d.length, 12), StandardCharsets.ISO_8859_1);
        if (head.startsWith("\u00ff\u00d8\u00ff")) {
            return new String[] {"image/jpeg", "jpg"};
        }
        if (head.startsWith("\u0089PNG")) {
            return new String[] {"image/png", "png"};
        }
        if (head.startsWith("GIF8")) {
            return new String[] {"image/gif", "gif"};
        }
        if (head.startsWith("\u0000\u0000\u0000\u000cjP  ") || head.startsWith("\u00ff\u004f\u00ff\u0051")) {
            return new String[] {"image/jp2", "jp2"};
        }
        if (head.startsWith("RIFF") && head.endsWith("WEBP")) {
            return new String[] {"image/webp", "webp"};
        }
        return null;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    // ---- the log

    private static List<Map<String, Object>> items(Obj log, boolean errors) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object x : log.items) {
            Obj i = (Obj) x;
            if (!errors && (i.i("ItemType") == LogItemType.ERROR.getValue() || i.i("ErrorCode") != 0)) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            Object t = i.get("Timestamp");
            m.put("timestamp", t == null ? "" : Instant.ofEpochMilli(((Number) t).longValue()).toString());
            m.put("type", name(() -> LogItemType.fromValue(i.i("ItemType")).name(), i.i("ItemType")));
            m.put("error", name(() -> BiosealError.fromValue(i.i("ErrorCode")).name(), i.i("ErrorCode")));
            m.put("errorCode", i.i("ErrorCode"));
            m.put("message", i.s("Message"));
            list.add(m);
        }
        return list;
    }

    private static String name(java.util.function.Supplier<String> name, int value) {
        try {
            return name.get();
        } catch (IllegalArgumentException e) {
            return String.valueOf(value);
        }
    }

    private static String logJson(Obj log, String serviceUrl, boolean errors) {
        Map<String, Object> doc = new LinkedHashMap<>();
        if (serviceUrl != null && !serviceUrl.isEmpty()) {
            doc.put("serviceUrl", serviceUrl);
        }
        doc.put("items", items(log, errors));
        return toJson(doc);
    }

    private static String logHtml(Obj log, boolean errors) {
        StringBuilder s = new StringBuilder("<table class=\"log\"><tr><th>Time</th><th>Type</th><th>Message</th><th>Error</th></tr>");
        for (Map<String, Object> i : items(log, errors)) {
            s.append("<tr class=\"").append(i.get("type").toString().toLowerCase()).append("\"><td>").append(i.get("timestamp"))
                .append("</td><td>").append(i.get("type")).append("</td><td>").append(esc(i.get("message").toString()))
                .append("</td><td>").append(i.get("error")).append("</td></tr>");
        }
        return s.append("</table>").toString();
    }
}
