/*
 * Part of the stand-in for the native libraries (see NativeStub): face templates, matching and indexing (with FaceDetection).
 * Stands in for the id3Face engine's encoder, matcher and indexer with plain image computation, written from the wrappers'
 * calls: a template ("Format", "Quality", "Features") is a small feature vector of the inside of the face's bounds, its
 * gray levels brought to 16 x 16 cells (less their mean, of unit length) and its 16-bin gray histogram (square roots, of
 * unit length); two templates score 10000 times the sixth power of their similarity (0.9 x the cells' cosine + 0.1 x the
 * histograms'), on the scale of FaceMatcherThreshold.
 */
package nativestub;

import eu.id3.face.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class FaceDetectionTemplates {

    static final int CELLS = 16;
    static final int PATCH = CELLS * CELLS;
    static final int BINS = 16;
    private static final int MAGIC = 0x46543031; // "FT01"
    private static final int INDEX_MAGIC = 0x46494458; // "FIDX"

    private FaceDetectionTemplates() {
    }

    static void install(Lib lib) {
        lib.initially("FaceEncoder", "Model", 1104);
        lib.initially("FaceEncoder", "MinimalIod", 30);
        lib.initially("FaceEncoder", "ProcessingUnit", 0);
        lib.initially("FaceEncoder", "ThreadCount", 1);
        lib.on("FaceEncoder.nSetModel", a -> {
            format((Integer) a[1]);
            Lib.obj(a[0]).set("Model", a[1]);
            return 0;
        });
        // These setters only range-check and store the value; in this stub nothing reads
        // ThreadCount or ProcessingUnit afterwards, so templates are always computed on one thread
        // in plain Java, whereas the id3Face engine uses them to choose its threads and processing
        // unit.
        for (String p : new String[] {"MinimalIod", "ThreadCount", "ProcessingUnit"}) {
            lib.on("FaceEncoder.nSet" + p, a -> {
                Obj e = Lib.obj(a[0]);
                Lib.check((Integer) a[1] >= 0 && (!p.equals("ProcessingUnit") || (Integer) a[1] <= 5));
                e.set(p, a[1]);
                return 0;
            });
        }
        // Only checks the handle: no model is loaded or run, unlike the real encoder, whose
        // warm-up prepares its model ahead of the first template.
        lib.on("FaceEncoder.nWarmUp", a -> {
            Lib.obj(a[0]);
            return 0;
        });
        lib.on("FaceEncoder.nCreateTemplate", a -> {
            Obj e = Lib.obj(a[0]);
            FaceDetection.Pixels p = FaceDetection.pixels(Lib.obj(a[1]));
            Rectangle b = region(e, Lib.obj(a[2]));
            Lib.obj(a[3]).assign(template(p, b, format(e.i("Model"))));
            return 0;
        });
        lib.on("FaceEncoder.nComputeQuality", a -> {
            Obj e = Lib.obj(a[0]);
            FaceDetection.Pixels p = FaceDetection.pixels(Lib.obj(a[1]));
            return Lib.out(a[3], quality(p, region(e, Lib.obj(a[2]))));
        });

        lib.on("FaceTemplate.nToBuffer", a -> lib.bytesOut(toBytes(Lib.obj(a[0])), a[1], a[2]));
        lib.on("FaceTemplate.nFromBuffer", a -> {
            Lib.check(a[1] != null);
            fromBytes(Lib.obj(a[0]), (byte[]) a[1]);
            return 0;
        });
        lib.on("FaceTemplate.nToFile", a -> {
            byte[] data = toBytes(Lib.obj(a[0]));
            Lib.check(a[1] != null);
            try {
                Files.write(Paths.get((String) a[1]), data);
            } catch (IOException x) {
                throw new Lib.Fail("INVALID_PARAMETER");
            }
            return 0;
        });
        lib.on("FaceTemplate.nFromFile", a -> {
            Lib.check(a[1] != null && Files.isRegularFile(Paths.get((String) a[1])));
            fromBytes(Lib.obj(a[0]), Files.readAllBytes(Paths.get((String) a[1])));
            return 0;
        });
        lib.on("FaceTemplate.nToBdt", a -> lib.bytesOut(bdt(Lib.obj(a[0])), a[1], a[2]));
        lib.on("FaceTemplate.nToBit", a -> {
            byte[] bdt = bdt(Lib.obj(a[0]));
            int offset = (Integer) a[1];
            int size = (Integer) a[2];
            Lib.check(offset >= 0 && size > 0 && (long) offset + size <= 8L * bdt.length);
            byte[] bits = new byte[(size + 7) / 8];
            for (int i = 0; i < size; i++) {
                int k = offset + i;
                if ((bdt[k / 8] >> (7 - k % 8) & 1) != 0) {
                    bits[i / 8] |= (byte) (0x80 >> (i % 8));
                }
            }
            return lib.bytesOut(bits, a[3], a[4]);
        });
        lib.on("FaceTemplate.nUpdate", a -> {
            Obj t = Lib.obj(a[0]);
            Obj u = Lib.obj(a[1]);
            float[] f = features(t);
            float[] g = features(u);
            if (t.i("Format") != u.i("Format")) {
                throw new Lib.Fail("INVALID_TEMPLATE_FORMAT");
            }
            int n = Math.max(1, t.i("Count"));
            int m = Math.max(1, u.i("Count"));
            float[] mean = new float[f.length];
            for (int i = 0; i < f.length; i++) {
                mean[i] = (f[i] * n + g[i] * m) / (n + m);
            }
            t.set("Features", normalised(mean));
            t.set("Count", n + m);
            t.set("Quality", Math.max(t.i("Quality"), u.i("Quality")));
            return 0;
        });

        lib.on("FaceMatcher.nCompareTemplates", a -> {
            Lib.obj(a[0]);
            return Lib.out(a[3], score(Lib.obj(a[1]), Lib.obj(a[2])));
        });
        lib.on("FaceMatcher.nCompareTemplateLists", a -> {
            Lib.obj(a[0]);
            List<Object> l1 = Lib.obj(a[1]).items;
            List<Object> l2 = Lib.obj(a[2]).items;
            int pooling = (Integer) a[3];
            Lib.check(!l1.isEmpty() && !l2.isEmpty() && (pooling == 0 || pooling == 1));
            long sum = 0;
            int max = 0;
            for (Object x : l1) {
                for (Object y : l2) {
                    int s = score((Obj) x, (Obj) y);
                    sum += s;
                    max = Math.max(max, s);
                }
            }
            return Lib.out(a[4], pooling == 1 ? max : (int) Math.round((double) sum / (l1.size() * l2.size())));
        });
        lib.on("FaceMatcher.nSearchTemplate", a -> {
            Lib.obj(a[0]);
            search(Lib.obj(a[1]).dict, Lib.obj(a[2]), (Integer) a[3], Lib.obj(a[4]));
            return 0;
        });

        lib.on("FaceIndexer.nCreate", a -> {
            Obj x = Lib.obj(a[0]);
            if (x.get("Format") != null) {
                throw new Lib.Fail("INDEXER_ALREADY_INITIALIZED");
            }
            int format = (Integer) a[2];
            Lib.check((Integer) a[1] > 0);
            if (!validFormat(format)) {
                throw new Lib.Fail("INVALID_TEMPLATE_FORMAT");
            }
            x.set("Format", format);
            x.set("MaximumTemplateCount", a[1]);
            return 0;
        });
        lib.on("FaceIndexer.nGetTemplateCount", a -> Lib.out(a[1], indexer(a[0]).dict.size()));
        lib.on("FaceIndexer.nAddTemplate", a -> {
            Obj x = indexer(a[0]);
            Obj t = Lib.obj(a[1]);
            String id = (String) a[2];
            Lib.check(id != null && !id.isEmpty());
            if (t.get("Features") == null || t.i("Format") != x.i("Format")) {
                throw new Lib.Fail("INDEXER_INVALID_TEMPLATE_DATA");
            }
            if (x.dict.containsKey(id)) {
                throw new Lib.Fail("INDEXER_ID_ALREADY_EXISTS");
            }
            if (x.dict.size() >= x.i("MaximumTemplateCount")) {
                throw new Lib.Fail("INDEXER_FULL");
            }
            x.dict.put(id, t.copy());
            return 0;
        });
        lib.on("FaceIndexer.nDeleteTemplate", a -> {
            if (indexer(a[0]).dict.remove((String) a[1]) == null) {
                throw new Lib.Fail("INDEXER_ID_NOT_FOUND");
            }
            return 0;
        });
        lib.on("FaceIndexer.nGetTemplate", a -> {
            Obj t = (Obj) indexer(a[0]).dict.get((String) a[1]);
            if (t == null) {
                throw new Lib.Fail("INDEXER_ID_NOT_FOUND");
            }
            Lib.obj(a[2]).assign(t);
            return 0;
        });
        lib.on("FaceIndexer.nResize", a -> {
            Obj x = indexer(a[0]);
            Lib.check((Integer) a[1] > 0 && (Integer) a[1] >= x.dict.size());
            x.set("MaximumTemplateCount", a[1]);
            return 0;
        });
        lib.on("FaceIndexer.nSearchTemplate", a -> {
            Obj x = indexer(a[0]);
            search(x.dict, Lib.obj(a[1]), (Integer) a[2], Lib.obj(a[3]));
            return 0;
        });
        lib.on("FaceIndexer.nToFile", a -> {
            Obj x = indexer(a[0]);
            Lib.check(a[1] != null);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(INDEX_MAGIC);
            out.writeInt(x.i("Format"));
            out.writeInt(x.i("MaximumTemplateCount"));
            out.writeInt(x.dict.size());
            for (Map.Entry<String, Object> e : x.dict.entrySet()) {
                byte[] t = toBytes((Obj) e.getValue());
                out.writeUTF(e.getKey());
                out.writeInt(t.length);
                out.write(t);
            }
            try {
                Files.write(Paths.get((String) a[1]), bytes.toByteArray());
            } catch (IOException e) {
                throw new Lib.Fail("INVALID_PARAMETER");
            }
            return 0;
        });
        lib.on("FaceIndexer.nFromFile", a -> {
            Obj x = Lib.obj(a[0]);
            Lib.check(a[1] != null);
            Obj read = new Obj("FaceIndexer");
            try (DataInputStream in = new DataInputStream(Files.newInputStream(Paths.get((String) a[1])))) {
                if (in.readInt() != INDEX_MAGIC) {
                    throw new IOException("not an index");
                }
                read.set("Format", in.readInt());
                read.set("MaximumTemplateCount", in.readInt());
                for (int n = in.readInt(); n > 0; n--) {
                    String id = in.readUTF();
                    byte[] t = new byte[in.readInt()];
                    in.readFully(t);
                    Obj template = new Obj("FaceTemplate");
                    fromBytes(template, t);
                    read.dict.put(id, template);
                }
            } catch (IOException | Lib.Fail | NegativeArraySizeException | OutOfMemoryError e) {
                throw new Lib.Fail("INDEXER_INVALID_INDEX_FILE");
            }
            x.assign(read);
            return 0;
        });
    }

    /** An indexer made by create or fromFile. */
    private static Obj indexer(Object handle) {
        Obj x = Lib.obj(handle);
        Lib.check(x.get("Format") != null);
        return x;
    }

    /** The template format an encoding model makes (FaceTemplateFormat value); another model is refused. */
    static int format(int model) {
        switch (model) {
            case 1102: return 0x218A;
            case 1103: return 0x218B;
            case 1104: return 0x219A;
            case 1105: return 0x219B;
            case 1106: return 0x219C;
            case 1152: return 0x222A;
            default: throw new Lib.Fail("INVALID_PARAMETER");
        }
    }

    private static boolean validFormat(int format) {
        for (int m : new int[] {1102, 1103, 1104, 1105, 1106, 1152}) {
            if (format(m) == format) {
                return true;
            }
        }
        return format == 0x222B;
    }

    /** The face's bounds, once its eyes are far enough apart for the encoder, within the image. */
    private static Rectangle region(Obj encoder, Obj face) {
        Rectangle b = FaceDetection.bounds(face);
        Lib.check(b.width > 0 && b.height > 0);
        if (FaceDetection.iod(face) < encoder.i("MinimalIod")) {
            throw new Lib.Fail("IOD_TOO_SMALL");
        }
        return b;
    }

    /** The gray levels of the region inside the image, row by row, with its size in [0] and [1]. */
    private static int[] crop(FaceDetection.Pixels p, Rectangle b) {
        int x0 = Math.max(0, b.x);
        int y0 = Math.max(0, b.y);
        int x1 = Math.min(p.w, b.x + b.width);
        int y1 = Math.min(p.h, b.y + b.height);
        Lib.check(x1 > x0 && y1 > y0);
        int[] g = new int[2 + (x1 - x0) * (y1 - y0)];
        g[0] = x1 - x0;
        g[1] = y1 - y0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                g[2 + (y - y0) * g[0] + x - x0] = p.gray(y * p.w + x);
            }
        }
        return g;
    }

    static Obj template(FaceDetection.Pixels p, Rectangle b, int format) {
        // the inside of the face, where its marks are, more than its outline
        int[] g = crop(p, new Rectangle(b.x + b.width / 8, b.y + b.height / 8, b.width * 3 / 4, b.height * 3 / 4));
        int w = g[0];
        int h = g[1];
        double[] cells = new double[PATCH];
        int[] counts = new int[PATCH];
        float[] f = new float[PATCH + BINS];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v = g[2 + y * w + x];
                int c = y * CELLS / h * CELLS + x * CELLS / w;
                cells[c] += v;
                counts[c]++;
                f[PATCH + v * BINS / 256]++;
            }
        }
        double mean = 0;
        for (int c = 0; c < PATCH; c++) {
            cells[c] = counts[c] == 0 ? 0 : cells[c] / counts[c];
            mean += cells[c] / PATCH;
        }
        for (int c = 0; c < PATCH; c++) {
            f[c] = (float) (cells[c] - mean);
        }
        for (int i = PATCH; i < f.length; i++) {
            f[i] = (float) Math.sqrt(f[i]);
        }
        Obj t = new Obj("FaceTemplate");
        t.set("Format", format);
        t.set("Quality", quality(p, b));
        t.set("Features", normalised(f));
        t.set("Count", 1);
        return t;
    }

    /** The two parts of a feature vector each brought to unit length. */
    private static float[] normalised(float[] f) {
        float[] n = f.clone();
        for (int[] part : new int[][] {{0, PATCH}, {PATCH, PATCH + BINS}}) {
            double s = 0;
            for (int i = part[0]; i < part[1]; i++) {
                s += n[i] * n[i];
            }
            for (int i = part[0]; i < part[1]; i++) {
                n[i] = s == 0 ? 0 : (float) (n[i] / Math.sqrt(s));
            }
        }
        return n;
    }

    /** 0-100 from the region's contrast (standard deviation of gray) and sharpness (mean gradient). */
    static int quality(FaceDetection.Pixels p, Rectangle b) {
        int[] g = crop(p, b);
        int w = g[0];
        int h = g[1];
        double sum = 0;
        double sq = 0;
        double grad = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v = g[2 + y * w + x];
                sum += v;
                sq += (double) v * v;
                if (x + 1 < w && y + 1 < h) {
                    grad += Math.abs(g[3 + y * w + x] - v) + Math.abs(g[2 + (y + 1) * w + x] - v);
                }
            }
        }
        int n = w * h;
        double std = Math.sqrt(Math.max(0, sq / n - sum / n * sum / n));
        double sharp = grad / Math.max(1, (w - 1) * (h - 1));
        return (int) Math.round(50 * Math.min(1, std / 50) + 50 * Math.min(1, sharp / 8));
    }

    private static float[] features(Obj t) {
        float[] f = (float[]) t.get("Features");
        if (f == null || f.length != PATCH + BINS) {
            throw new Lib.Fail("INVALID_TEMPLATE_FORMAT");
        }
        return f;
    }

    /** 10000 x s^6 for the similarity s of two templates of one format (1 for a template with itself). */
    static int score(Obj a, Obj b) {
        float[] f = features(a);
        float[] g = features(b);
        if (a.i("Format") != b.i("Format")) {
            throw new Lib.Fail("INVALID_TEMPLATE_FORMAT");
        }
        double patch = 0;
        double hist = 0;
        for (int i = 0; i < PATCH; i++) {
            patch += f[i] * g[i];
        }
        for (int i = PATCH; i < f.length; i++) {
            hist += f[i] * g[i];
        }
        double s = Math.max(0, Math.min(1, 0.9 * patch + 0.1 * hist));
        return (int) Math.round(10000 * Math.pow(s, 6));
    }

    /** The best candidates of a dictionary of templates for a probe, best first, at most max of them. */
    private static void search(Map<String, Object> templates, Obj probe, int max, Obj out) {
        Lib.check(max > 0);
        features(probe);
        List<Obj> found = new ArrayList<>();
        for (Map.Entry<String, Object> e : templates.entrySet()) {
            Obj c = new Obj("FaceCandidate");
            c.set("Id", e.getKey());
            c.set("Score", score(probe, (Obj) e.getValue()));
            found.add(c);
        }
        found.sort(Comparator.comparingInt((Obj c) -> -c.i("Score")).thenComparing(c -> c.s("Id")));
        out.items.clear();
        out.items.addAll(found.subList(0, Math.min(max, found.size())));
    }

    // ---- binary forms

    static byte[] toBytes(Obj t) {
        float[] f = features(t);
        ByteBuffer b = ByteBuffer.allocate(20 + 4 * f.length);
        b.putInt(MAGIC).putInt(t.i("Format")).putInt(t.i("Quality")).putInt(Math.max(1, t.i("Count"))).putInt(f.length);
        for (float v : f) {
            b.putFloat(v);
        }
        return b.array();
    }

    static void fromBytes(Obj t, byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data);
        if (data.length < 20 || b.getInt() != MAGIC) {
            throw new Lib.Fail("INVALID_TEMPLATE_FORMAT");
        }
        int format = b.getInt();
        int quality = b.getInt();
        int count = b.getInt();
        int n = b.getInt();
        if (n != PATCH + BINS || data.length != 20 + 4 * n || !validFormat(format)) {
            throw new Lib.Fail("INVALID_TEMPLATE_FORMAT");
        }
        float[] f = new float[n];
        for (int i = 0; i < n; i++) {
            f[i] = b.getFloat();
        }
        Obj read = new Obj("FaceTemplate");
        read.set("Format", format);
        read.set("Quality", quality);
        read.set("Count", count);
        read.set("Features", f);
        t.assign(read);
    }

    /** The compact form: format, quality, then each feature as a signed byte of its part's largest magnitude. */
    private static byte[] bdt(Obj t) {
        float[] f = features(t);
        ByteBuffer b = ByteBuffer.allocate(5 + f.length);
        b.putInt(t.i("Format")).put((byte) t.i("Quality"));
        for (int[] part : new int[][] {{0, PATCH}, {PATCH, PATCH + BINS}}) {
            float max = 1e-9f;
            for (int i = part[0]; i < part[1]; i++) {
                max = Math.max(max, Math.abs(f[i]));
            }
            for (int i = part[0]; i < part[1]; i++) {
                b.put((byte) Math.round(f[i] / max * 127));
            }
        }
        return b.array();
    }
}
