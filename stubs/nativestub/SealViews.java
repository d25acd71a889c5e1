/*
 * Part of the stand-in for the native libraries (see NativeStub): seal views, trust lists and barcode pictures.
 * Stands in for the id3Bioseal members of Lotl (the URLs named by a list of trusted lists in the
 * XML layout of ETSI TS 119 612, read with the JDK's parser) and BarcodeReader (a picture's
 * QR, Data Matrix or Aztec code read by ZXing). Written from the wrappers' calls.
 */
package nativestub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class SealViews {

    private SealViews() {
    }

    static void install(Lib lib) {
        lib.initially("Lotl", "Log", new Obj("Log"));
        lib.on("Lotl.nGetUrl", a -> lib.bytesOut(url(Lib.obj(a[0]), (byte[]) a[1], (String) a[2], (String) a[3]), a[4], a[5]));
        lib.on("Lotl.nGetManifestUrl", a -> lib.bytesOut(url(Lib.obj(a[0]), (byte[]) a[1], null, null), a[2], a[3]));
        lib.on("BarcodeReader.nDecode", a -> {
            Obj reader = Lib.obj(a[0]);
            byte[] data = decode((byte[]) a[1]);
            reader.props.remove("OutputData");
            if (data != null) {
                reader.set("OutputData", data);
            }
            return Lib.out(a[2], data != null);
        });
        SealViewsPages.install(lib);
    }

    /** Logs an error in the Lotl's log and ends the call with it. */
    private static Lib.Fail fail(Obj lotl, String error, String message) {
        SealOps.log(lotl, "ERROR", error, message);
        return new Lib.Fail(error);
    }

    // ---- lists of trusted lists

    /**
     * The TSLLocation of the list's pointer to another list: for a territory, the pointer of that
     * SchemeTerritory whose TSLType (whole, or its last part) or MimeType is the service type (any
     * type when none is given), an XML list first; with no territory, the pointer whose TSLType or
     * MimeType names a manifest. Records in the Lotl whether the list is itself a national list
     * (a TSL, not a list of the lists) and logs the steps.
     */
    private static String url(Obj lotl, byte[] data, String territory, String serviceType) {
        lotl.set("Log", new Obj("Log"));
        lotl.set("IsTsl", false);
        Lib.check(data != null && data.length > 0);
        Element root;
        try {
            root = parse(data).getDocumentElement();
        } catch (Exception e) {
            throw fail(lotl, "BAD_INPUT_LOTL", "The list is not well-formed XML: " + e.getMessage());
        }
        Element scheme = child(root, "SchemeInformation");
        if (!root.getLocalName().equals("TrustServiceStatusList") || scheme == null) {
            throw fail(lotl, "BAD_INPUT_LOTL", "The document is not a trust service status list");
        }
        String type = text(child(scheme, "TSLType"));
        boolean tsl = !type.toLowerCase().endsWith("listofthelists");
        lotl.set("IsTsl", tsl);
        List<Element> pointers = children(child(scheme, "PointersToOtherTSL"), "OtherTSLPointer");
        SealOps.log(lotl, "INFORMATION", null, "Read " + (tsl ? "a trusted list" : "a list of trusted lists") + " of "
                + text(child(scheme, "SchemeTerritory")) + " with " + pointers.size() + " pointers to other lists");
        String found = null;
        boolean xml = false;
        for (Element p : pointers) {
            String location = text(child(p, "TSLLocation"));
            String pType = "";
            String pTerritory = "";
            String mime = "";
            for (Element info : children(child(p, "AdditionalInformation"), "OtherInformation")) {
                Element v = first(info);
                String name = v == null ? "" : v.getLocalName();
                if (name.equals("TSLType")) {
                    pType = text(v);
                } else if (name.equals("SchemeTerritory")) {
                    pTerritory = text(v);
                } else if (name.equals("MimeType")) {
                    mime = text(v);
                }
            }
            boolean match;
            if (territory == null) {
                match = (pType + " " + mime).toLowerCase().contains("manifest");
            } else {
                String last = pType.substring(pType.lastIndexOf('/') + 1);
                match = pTerritory.equalsIgnoreCase(territory) && (serviceType == null || serviceType.isEmpty()
                        || serviceType.equalsIgnoreCase(pType) || serviceType.equalsIgnoreCase(last)
                        || serviceType.equalsIgnoreCase(mime));
            }
            if (match && !location.isEmpty() && (found == null || !xml && mime.toLowerCase().contains("xml"))) {
                found = location;
                xml = mime.isEmpty() || mime.toLowerCase().contains("xml");
            }
        }
        String what = territory == null ? "the manifest" : "territory " + territory
                + (serviceType == null || serviceType.isEmpty() ? "" : " and type " + serviceType);
        if (found == null) {
            throw fail(lotl, "RESOURCE_NOT_FOUND", "The list names no URL for " + what);
        }
        SealOps.log(lotl, "INFORMATION", null, "URL for " + what + ": " + found);
        return found;
    }

    private static Document parse(byte[] data) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        javax.xml.parsers.DocumentBuilder builder = f.newDocumentBuilder();
        builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
        return builder.parse(new ByteArrayInputStream(data));
    }

    /** The texts (white space removed) of a list's elements at the end of a path of names, or null when it is not XML. */
    static List<String> texts(byte[] data, String... path) {
        try {
            List<String> out = new ArrayList<>();
            NodeList all = parse(data).getElementsByTagNameNS("*", path[path.length - 1]);
            for (int i = 0; i < all.getLength(); i++) {
                int k = path.length - 1;
                for (Node n = all.item(i); k >= 0 && n != null && path[k].equals(n.getLocalName()); n = n.getParentNode()) {
                    k--;
                }
                if (k < 0) {
                    out.add(all.item(i).getTextContent().replaceAll("\\s", ""));
                }
            }
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    private static List<Element> children(Element e, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static Element child(Element e, String name) {
        List<Element> list = children(e, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static Element first(Element e) {
        return child(e, null);
    }

    private static String text(Element e) {
        return e == null ? "" : e.getTextContent().trim();
    }

    // ---- barcode pictures

    /**
     * The bytes of the QR, Data Matrix or Aztec code in an encoded picture, or null when it shows
     * none: the code's byte segments, joined, where ZXing gives them and they hold all of it (not fewer
     * bytes than the text has characters); else bytes read back one to a character (ISO-8859-1).
     */
    static byte[] decode(byte[] picture) throws Exception {
        Lib.check(picture != null && picture.length > 0);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
        if (image == null) {
            throw new Lib.Fail("INVALID_INPUT_FORMAT");
        }
        int w = image.getWidth();
        int h = image.getHeight();
        LuminanceSource source = new RGBLuminanceSource(w, h, image.getRGB(0, 0, w, h, null, 0, w));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, List.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.AZTEC));
        hints.put(DecodeHintType.CHARACTER_SET, "ISO-8859-1");
        hints.put(DecodeHintType.TRY_HARDER, true);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        for (BinaryBitmap bitmap : new BinaryBitmap[] {new BinaryBitmap(new HybridBinarizer(source)),
                new BinaryBitmap(new GlobalHistogramBinarizer(source)), new BinaryBitmap(new HybridBinarizer(source.invert()))}) {
            try {
                Result r = reader.decodeWithState(bitmap);
                String text = r.getText();
                Object segments = r.getResultMetadata() == null ? null : r.getResultMetadata().get(ResultMetadataType.BYTE_SEGMENTS);
                java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                ((List<?>) (segments == null ? List.of() : segments)).forEach(b -> bytes.writeBytes((byte[]) b));
                if (bytes.size() >= text.length()) {
                    return bytes.toByteArray();
                }
                boolean latin = text.chars().allMatch(c -> c < 256);
                return text.getBytes(latin ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
            } catch (ReaderException e) {
                // none found this way
            }
        }
        return null;
    }
}
