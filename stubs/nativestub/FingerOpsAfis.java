/*
 * Part of the stand-in for the native libraries (see NativeStub): the bridge to SourceAFIS, which
 * finds the minutiae of a finger image and compares two sets of minutiae. SourceAFIS works at
 * 500 dpi: positions are scaled between the image's resolution and its own.
 */
package nativestub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.dataformat.cbor.CBORFactory;
import com.machinezoo.sourceafis.FingerprintCompatibility;
import com.machinezoo.sourceafis.FingerprintImage;
import com.machinezoo.sourceafis.FingerprintImageOptions;
import com.machinezoo.sourceafis.FingerprintMatcher;
import com.machinezoo.sourceafis.FingerprintTemplate;
import com.machinezoo.sourceafis.FingerprintTransparency;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class FingerOpsAfis {

    private static final ObjectMapper CBOR = new ObjectMapper(new CBORFactory());

    private FingerOpsAfis() {
    }

    /** The minutiae SourceAFIS finds in gray pixels, in pixels of the image: x, y, angle (degrees, counterclockwise), type. */
    static List<float[]> extract(byte[] gray, int width, int height, int dpi) throws IOException {
        FingerprintImage image = new FingerprintImage(width, height, gray, new FingerprintImageOptions().dpi(dpi));
        JsonNode t = CBOR.readTree(new FingerprintTemplate(image).toByteArray());
        List<float[]> out = new ArrayList<>();
        double scale = dpi / 500.0;
        for (int i = 0; i < t.get("positionsX").size(); i++) {
            float dir = (float) t.get("directions").get(i).asDouble();
            out.add(new float[] {
                (float) Math.min(width - 1, Math.round(t.get("positionsX").get(i).asInt() * scale)),
                (float) Math.min(height - 1, Math.round(t.get("positionsY").get(i).asInt() * scale)),
                FingerOpsFormats.angle((float) Math.toDegrees(-dir)),
                t.get("types").asText().charAt(i) == 'B' ? 2 : 1});
        }
        return out;
    }

    /** A SourceAFIS template of a FingerTemplate's minutiae, and the template's index of each of SourceAFIS's minutiae. */
    static final class Afis {
        final FingerprintTemplate template;
        final int[] index;

        Afis(Obj tpl) throws IOException {
            int dpi = tpl.i("HorizontalResolution") > 0 ? tpl.i("HorizontalResolution") : 500;
            double scale = 500.0 / dpi;
            List<Object> ms = tpl.o("MinutiaList").items;
            ObjectNode n = CBOR.createObjectNode();
            n.put("version", FingerprintCompatibility.version());
            n.put("width", (short) Math.max(1, Math.round(tpl.i("ImageWidth") * scale)));
            n.put("height", (short) Math.max(1, Math.round(tpl.i("ImageHeight") * scale)));
            ArrayNode xs = n.putArray("positionsX");
            ArrayNode ys = n.putArray("positionsY");
            ArrayNode ds = n.putArray("directions");
            StringBuilder types = new StringBuilder();
            short[][] keys = new short[ms.size()][];
            float[] dirs = new float[ms.size()];
            for (int i = 0; i < ms.size(); i++) {
                Obj m = (Obj) ms.get(i);
                short x = (short) Math.round(m.i("X") * scale);
                short y = (short) Math.round(m.i("Y") * scale);
                float d = (float) Math.toRadians(360 - FingerOpsFormats.angle(m.f("Angle"))) % (float) (2 * Math.PI);
                xs.add(x);
                ys.add(y);
                ds.add(d);
                types.append(m.i("RidgeType") == 2 ? 'B' : 'E');
                keys[i] = new short[] {x, y};
                dirs[i] = d;
            }
            n.put("types", types.toString());
            template = new FingerprintTemplate(CBOR.writeValueAsBytes(n));
            // SourceAFIS keeps the minutiae in an order of its own: find each one among the template's
            JsonNode back = CBOR.readTree(template.toByteArray());
            index = new int[back.get("positionsX").size()];
            boolean[] used = new boolean[ms.size()];
            for (int k = 0; k < index.length; k++) {
                index[k] = -1;
                for (int i = 0; i < keys.length && index[k] < 0; i++) {
                    if (!used[i] && keys[i][0] == back.get("positionsX").get(k).asInt() && keys[i][1] == back.get("positionsY").get(k).asInt()
                        && Math.abs(dirs[i] - back.get("directions").get(k).floatValue()) < 1e-4) {
                        used[i] = true;
                        index[k] = i;
                    }
                }
            }
        }
    }

    /** Takes the best pairing that SourceAFIS logs while matching. */
    private static final class Pairing extends FingerprintTransparency {
        byte[] data;

        @Override
        public boolean accepts(String key) {
            return key.equals("best-pairing");
        }

        @Override
        public void take(String key, String mime, byte[] data) {
            this.data = data;
        }
    }

    /** The score of a reference and a probe, and with pairs the paired minutiae as {reference index, probe index}. */
    static double match(Obj ref, Obj probe, List<int[]> pairs) throws IOException {
        if (ref.o("MinutiaList").items.isEmpty() || probe.o("MinutiaList").items.isEmpty()) {
            return 0;
        }
        Afis r = new Afis(ref);
        Afis p = new Afis(probe);
        if (pairs == null) {
            return new FingerprintMatcher(p.template).match(r.template);
        }
        double score;
        byte[] data;
        try (Pairing t = new Pairing()) {
            score = new FingerprintMatcher(p.template).match(r.template);
            data = t.data;
        }
        if (data != null && score > 0) {
            JsonNode g = CBOR.readTree(data);
            pairs.add(new int[] {r.index[g.get("root").get("candidate").asInt()], p.index[g.get("root").get("probe").asInt()]});
            for (JsonNode e : g.get("tree")) {
                pairs.add(new int[] {r.index[e.get("candidateTo").asInt()], p.index[e.get("probeTo").asInt()]});
            }
        }
        return score;
    }
}
