/*
 * Part of the stand-in for the native libraries (see NativeStub): finger detection, templates, matching, indexing and records.
 * Detection finds the regions of an image whose local contrast stands out from a plain background.
 * Templates hold the minutiae that SourceAFIS finds (FingerOpsAfis), each with a quality from the
 * contrast around it; scores are SourceAFIS's times 100 (its 40, a false match rate of 1e-4, is 4000
 * as FingerMatcherThreshold.FMR10000). Records use the published layouts (FingerOpsFormats).
 */
package nativestub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class FingerOps {

    private FingerOps() {
    }

    /** A rectangle as the wrappers' Rectangle holds it. */
    public static final class Rect {
        public int x;
        public int y;
        public int width;
        public int height;
    }

    /** A pair of matched minutiae as the wrappers' FingerMinutiaPair holds it. */
    public static final class Pair {
        public int referenceIndex;
        public int probeIndex;
        public int score;
    }

    static void install(Lib lib) {
        lib.initially("FingerDetector", "ConfidenceThreshold", 50);
        // The detector's ThreadCount is stored but never read in this stub, whereas the id3Finger
        // detector uses it to set its threads.
        lib.initially("FingerDetector", "ThreadCount", 1);
        lib.initially("FingerExtractor", "ThreadCount", 1);
        lib.initially("FingerMatcher", "MaximumRotation", 180);
        // SearchThreadCount is only carried along, including through indexFromBytes; search below
        // always scores records one after another on the calling thread.
        lib.initially("FingerIndexer", "SearchThreadCount", 1);
        lib.initially("FingerTemplate", "MinutiaList", new Obj("FingerMinutiaList"));
        lib.initially("FingerTemplate", "HorizontalResolution", 500);
        lib.initially("FingerTemplate", "VerticalResolution", 500);
        lib.initially("FingerMatchDetails", "MinutiaPairList", new Obj("FingerMinutiaPairList"));

        lib.on("FingerDetector.nDetectFingers", a -> detect(Lib.obj(a[0]), Lib.obj(a[1]), Lib.obj(a[2])));
        lib.on("DetectedFinger.nToBuffer", a -> lib.bytesOut(detectedToBytes(Lib.obj(a[0])), a[1], a[2]));
        lib.on("DetectedFinger.nFromBuffer", a -> detectedFromBytes(Lib.obj(a[0]), (byte[]) a[1]));
        // The extractor handle a[0] is neither checked nor read here, so an extractor's
        // ThreadCount has no effect, whereas the real extractor uses its settings.
        lib.on("FingerExtractor.nCreateTemplate", a -> createTemplate(lib, Lib.obj(a[1]), Lib.obj(a[2])));

        lib.on("FingerTemplate.nToBuffer", a -> lib.bytesOut(FingerOpsFormats.writeTemplates((Integer) a[1], List.of(Lib.obj(a[0]))), a[2], a[3]));
        lib.on("FingerTemplate.nToFile", a -> write((String) a[2], FingerOpsFormats.writeTemplates((Integer) a[1], List.of(Lib.obj(a[0])))));
        lib.on("FingerTemplate.nFromBuffer", a -> template(lib, Lib.obj(a[0]), (Integer) a[1], (byte[]) a[2]));
        lib.on("FingerTemplate.nFromFile", a -> template(lib, Lib.obj(a[0]), (Integer) a[1], read((String) a[2])));
        lib.on("FingerTemplate.nPrune", a -> prune(Lib.obj(a[0]), (Integer) a[1], (Integer) a[2]));
        lib.on("FingerTemplate.nToBdt", a -> lib.bytesOut(FingerOpsFormats.bdt(Lib.obj(a[0])), a[1], a[2]));
        lib.on("FingerTemplate.nToBit", a -> lib.bytesOut(FingerOpsFormats.bit(Lib.obj(a[0]), (Integer) a[1], (Integer) a[2], (Integer) a[3]), a[4], a[5]));

        lib.on("FingerTemplateRecord.nToBuffer", a -> lib.bytesOut(FingerOpsFormats.writeTemplates((Integer) a[1], objs(Lib.obj(a[0]))), a[2], a[3]));
        lib.on("FingerTemplateRecord.nToFile", a -> write((String) a[2], FingerOpsFormats.writeTemplates((Integer) a[1], objs(Lib.obj(a[0])))));
        lib.on("FingerTemplateRecord.nFromBuffer", a -> fill(Lib.obj(a[0]), FingerOpsFormats.readTemplates(lib, (Integer) a[1], (byte[]) a[2])));
        lib.on("FingerTemplateRecord.nFromFile", a -> fill(Lib.obj(a[0]), FingerOpsFormats.readTemplates(lib, (Integer) a[1], read((String) a[2]))));
        lib.on("FingerImageRecord.nToBuffer", a -> lib.bytesOut(
            FingerOpsFormats.writeImages((Integer) a[1], (Integer) a[2], (Float) a[3], objs(Lib.obj(a[0]))), a[4], a[5]));
        lib.on("FingerImageRecord.nToFile", a -> write((String) a[4],
            FingerOpsFormats.writeImages((Integer) a[1], (Integer) a[2], (Float) a[3], objs(Lib.obj(a[0])))));
        lib.on("FingerImageRecord.nFromBuffer", a -> fill(Lib.obj(a[0]), FingerOpsFormats.readImages(lib, (Integer) a[1], (byte[]) a[2])));
        lib.on("FingerImageRecord.nFromFile", a -> fill(Lib.obj(a[0]), FingerOpsFormats.readImages(lib, (Integer) a[1], read((String) a[2]))));

        lib.on("FingerMatcher.nCompareTemplates", a -> Lib.out(a[3], score(match(Lib.obj(a[0]), Lib.obj(a[1]), Lib.obj(a[2]), null))));
        lib.on("FingerMatcher.nCompareTemplatesInDetails", a -> {
            Lib.obj(a[3]).assign(details(lib, Lib.obj(a[0]), Lib.obj(a[1]), Lib.obj(a[2]), 0, 0));
            return 0;
        });
        lib.on("FingerMatcher.nCompareTemplateRecords", a -> compareRecords(lib, Lib.obj(a[0]), Lib.obj(a[1]), Lib.obj(a[2]), (Boolean) a[3], Lib.obj(a[4])));

        lib.on("FingerIndexer.nCreate", a -> {
            Obj idx = Lib.obj(a[0]);
            if (idx.get("Format") != null) {
                throw new Lib.Fail("INDEXER_ALREADY_INITIALIZED");
            }
            Lib.check((Integer) a[1] > 0 && (Integer) a[2] != 0);
            idx.set("MaximumTemplateRecordCount", a[1]).set("Format", a[2]);
            return 0;
        });
        lib.on("FingerIndexer.nAddTemplateRecord", a -> {
            Obj idx = indexer(a[0]);
            Obj rec = Lib.obj(a[1]);
            Lib.check(a[2] != null);
            if (idx.dict.containsKey((String) a[2])) {
                throw new Lib.Fail("INDEXER_ID_ALREADY_EXISTS");
            }
            if (idx.dict.size() >= idx.i("MaximumTemplateRecordCount")) {
                throw new Lib.Fail("INDEXER_FULL");
            }
            if (rec.items.isEmpty() || rec.items.stream().allMatch(t -> ((Obj) t).o("MinutiaList").items.isEmpty())) {
                throw new Lib.Fail("INDEXER_INVALID_TEMPLATE_DATA");
            }
            idx.dict.put((String) a[2], rec.copy());
            return 0;
        });
        lib.on("FingerIndexer.nDeleteTemplateRecord", a -> {
            if (indexer(a[0]).dict.remove((String) a[1]) == null) {
                throw new Lib.Fail("INDEXER_ID_NOT_FOUND");
            }
            return 0;
        });
        lib.on("FingerIndexer.nGetTemplateRecord", a -> {
            Object rec = indexer(a[0]).dict.get((String) a[1]);
            if (rec == null) {
                throw new Lib.Fail("INDEXER_ID_NOT_FOUND");
            }
            Lib.obj(a[2]).assign((Obj) rec);
            return 0;
        });
        lib.on("FingerIndexer.nGetTemplateRecordCount", a -> Lib.out(a[1], indexer(a[0]).dict.size()));
        lib.on("FingerIndexer.nResize", a -> {
            Obj idx = indexer(a[0]);
            Lib.check((Integer) a[1] >= idx.dict.size() && (Integer) a[1] > 0);
            idx.set("MaximumTemplateRecordCount", a[1]);
            return 0;
        });
        lib.on("FingerIndexer.nSearchTemplateRecord", a -> search(lib, indexer(a[0]), Lib.obj(a[1]), (Integer) a[2], Lib.obj(a[4])));
        lib.on("FingerIndexer.nToFile", a -> write((String) a[1], indexToBytes(indexer(a[0]))));
        lib.on("FingerIndexer.nFromFile", a -> indexFromBytes(lib, Lib.obj(a[0]), read((String) a[1])));
    }

    // ---- pixels

    /** The 8-bit gray pixels of an image Obj, rows top-down without padding (ImageOps reads them). */
    static byte[] gray(Obj img) {
        int[] g = FingerQuality.gray(img);
        byte[] out = new byte[g.length];
        for (int i = 0; i < g.length; i++) {
            out[i] = (byte) g[i];
        }
        return out;
    }

    /** The standard deviation of the pixels in each block of a side, row by row. */
    private static double[][] contrast(byte[] g, int w, int h, int side) {
        double[][] c = new double[(h + side - 1) / side][(w + side - 1) / side];
        for (int by = 0; by < c.length; by++) {
            for (int bx = 0; bx < c[0].length; bx++) {
                double s = 0;
                double s2 = 0;
                int n = 0;
                for (int y = by * side; y < Math.min(h, by * side + side); y++) {
                    for (int x = bx * side; x < Math.min(w, bx * side + side); x++) {
                        int v = g[y * w + x] & 0xFF;
                        s += v;
                        s2 += v * v;
                        n++;
                    }
                }
                c[by][bx] = Math.sqrt(Math.max(0, s2 / n - (s / n) * (s / n)));
            }
        }
        return c;
    }

    private static int resolution(Obj img) {
        int r = img.i("HorizontalResolution");
        if (r == 0) {
            r = img.i("Resolution");
        }
        return r == 0 ? 500 : r;
    }

    // ---- detection

    /** Regions of blocks whose contrast stands out (a standard deviation over 12), left to right; recorded on the image too. */
    private static int detect(Obj detector, Obj img, Obj list) {
        byte[] g = gray(img);
        int w = img.i("Width");
        int h = img.i("Height");
        int side = Math.max(8, 16 * resolution(img) / 500);
        double[][] c = contrast(g, w, h, side);
        int rows = c.length;
        int cols = c[0].length;
        int[][] label = new int[rows][cols];
        List<int[]> regions = new ArrayList<>(); // x0, y0, x1, y1, blocks, contrast sum
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                if (c[y][x] <= 12 || label[y][x] != 0) {
                    continue;
                }
                int[] r = {x, y, x, y, 0, 0};
                List<int[]> stack = new ArrayList<>(List.of(new int[] {x, y}));
                label[y][x] = regions.size() + 1;
                while (!stack.isEmpty()) {
                    int[] p = stack.remove(stack.size() - 1);
                    r[0] = Math.min(r[0], p[0]);
                    r[1] = Math.min(r[1], p[1]);
                    r[2] = Math.max(r[2], p[0]);
                    r[3] = Math.max(r[3], p[1]);
                    r[4]++;
                    r[5] += (int) c[p[1]][p[0]];
                    for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                        int nx = p[0] + d[0];
                        int ny = p[1] + d[1];
                        if (nx >= 0 && ny >= 0 && nx < cols && ny < rows && label[ny][nx] == 0 && c[ny][nx] > 12) {
                            label[ny][nx] = regions.size() + 1;
                            stack.add(new int[] {nx, ny});
                        }
                    }
                }
                regions.add(r);
            }
        }
        int threshold = detector.i("ConfidenceThreshold");
        List<Obj> found = new ArrayList<>();
        regions.sort(Comparator.comparingInt(r -> r[0]));
        for (int[] r : regions) {
            int score = Math.min(100, r[5] * 2 / r[4]);
            if (r[4] < 4 || score < threshold) {
                continue;
            }
            Rect b = new Rect();
            b.x = r[0] * side;
            b.y = r[1] * side;
            b.width = Math.min(w, (r[2] + 1) * side) - b.x;
            b.height = Math.min(h, (r[3] + 1) * side) - b.y;
            found.add(new Obj("DetectedFinger").set("Bounds", b).set("DetectionScore", score).set("Id", found.size()));
        }
        int[] positions = positions(img.i("Position"), found.size());
        list.items.clear();
        for (int i = 0; i < found.size(); i++) {
            list.items.add(found.get(i).set("Position", positions[i]));
        }
        img.set("DetectedFingerList", list.copy()).set("FingerCount", found.size());
        return 0;
    }

    /**
     * The positions of fingers found left to right in a capture of a position: a slap of four
     * (right: index to little; left: little to index), both thumbs (left, then right), or one finger.
     */
    private static int[] positions(int capture, int n) {
        int[] p = new int[n];
        int[] order = capture == 13 ? new int[] {2, 3, 4, 5} : capture == 14 ? new int[] {10, 9, 8, 7}
            : capture == 15 ? new int[] {6, 1} : capture >= 1 && capture <= 10 ? new int[] {capture} : new int[0];
        if (order.length == n) {
            System.arraycopy(order, 0, p, 0, n);
        }
        return p;
    }

    private static byte[] detectedToBytes(Obj f) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        Object b = f.get("Bounds");
        out.writeInt(0x44464E31); // "DFN1"
        for (String k : new String[] {"x", "y", "width", "height"}) {
            try {
                out.writeInt(b == null ? 0 : b.getClass().getField(k).getInt(b));
            } catch (ReflectiveOperationException e) {
                throw new Lib.Fail("INVALID_PARAMETER");
            }
        }
        out.writeInt(f.i("DetectionScore"));
        out.writeInt(f.i("Id"));
        out.writeInt(f.i("Position"));
        return bytes.toByteArray();
    }

    private static int detectedFromBytes(Obj f, byte[] data) {
        Lib.check(data != null && data.length == 32);
        ByteBuffer in = ByteBuffer.wrap(data);
        Lib.check(in.getInt() == 0x44464E31);
        Rect b = new Rect();
        b.x = in.getInt();
        b.y = in.getInt();
        b.width = in.getInt();
        b.height = in.getInt();
        f.set("Bounds", b).set("DetectionScore", in.getInt()).set("Id", in.getInt()).set("Position", in.getInt());
        return 0;
    }

    // ---- templates

    private static int createTemplate(Lib lib, Obj img, Obj tpl) throws IOException {
        int dpi = resolution(img);
        if (dpi < 100 || dpi > 2000) {
            throw new Lib.Fail("INVALID_RESOLUTION");
        }
        int w = img.i("Width");
        int h = img.i("Height");
        byte[] g = gray(img);
        int side = Math.max(4, 8 * dpi / 500);
        double[][] c = contrast(g, w, h, side);
        Obj list = new Obj("FingerMinutiaList");
        int sum = 0;
        for (float[] m : FingerOpsAfis.extract(g, w, h, dpi)) {
            int x = (int) m[0];
            int y = (int) m[1];
            // the quality of a minutia: the mean contrast of the blocks around it, from 1 to 100 (64 or more)
            double q = 0;
            int n = 0;
            for (int by = Math.max(0, y / side - 1); by <= Math.min(c.length - 1, y / side + 1); by++) {
                for (int bx = Math.max(0, x / side - 1); bx <= Math.min(c[0].length - 1, x / side + 1); bx++) {
                    q += c[by][bx];
                    n++;
                }
            }
            int quality = (int) Math.max(1, Math.min(100, Math.round(q / n * 100 / 64)));
            sum += quality;
            list.items.add(FingerOpsFormats.minutia(x, y, m[2], (int) m[3], quality));
        }
        Obj t = lib.create("FingerTemplate");
        for (String k : new String[] {"Position", "ImpressionType", "ViewNumber", "CaptureDeviceVendorId", "CaptureDeviceType",
            "CaptureDeviceTechnology", "CbeffProductId"}) {
            t.set(k, img.i(k));
        }
        t.set("MinutiaList", list).set("ImageWidth", w).set("ImageHeight", h).set("HorizontalResolution", dpi)
            .set("VerticalResolution", img.i("VerticalResolution") > 0 ? img.i("VerticalResolution") : dpi)
            .set("Quality", list.items.isEmpty() ? 0 : sum / list.items.size());
        tpl.assign(t);
        return 0;
    }

    private static int template(Lib lib, Obj tpl, int format, byte[] data) {
        Lib.check(data != null);
        List<Obj> read = FingerOpsFormats.readTemplates(lib, format, data);
        if (read.isEmpty()) {
            throw new Lib.Fail("INVALID_TEMPLATE_FORMAT");
        }
        tpl.assign(read.get(0));
        return 0;
    }

    /**
     * Drops the minutiae of a quality under isoQuality and orders the others: BY_YX (0) by y then x
     * (the card formats' order), BY_QUALITY (1) best first.
     */
    private static int prune(Obj tpl, int method, int isoQuality) {
        Lib.check((method == 0 || method == 1) && isoQuality >= 0 && isoQuality <= 100);
        List<Object> ms = tpl.o("MinutiaList").items;
        ms.removeIf(m -> ((Obj) m).i("Quality") < isoQuality);
        ms.sort(method == 0 ? Comparator.comparingInt((Object m) -> ((Obj) m).i("Y")).thenComparingInt(m -> ((Obj) m).i("X"))
            : Comparator.comparingInt((Object m) -> -((Obj) m).i("Quality")));
        return 0;
    }

    // ---- matching

    private static int score(double afis) {
        return (int) Math.round(Math.max(0, afis) * 100);
    }

    /** SourceAFIS's score, 0 when the paired minutiae are turned on average by more than the matcher's maximum rotation. */
    private static double match(Obj matcher, Obj ref, Obj probe, List<int[]> pairs) throws IOException {
        List<int[]> found = pairs == null ? new ArrayList<>() : pairs;
        double score = FingerOpsAfis.match(ref, probe, found);
        double turn = 0;
        for (int[] p : found) {
            turn += FingerOpsFormats.angle(((Obj) probe.o("MinutiaList").items.get(p[1])).f("Angle")
                - ((Obj) ref.o("MinutiaList").items.get(p[0])).f("Angle") + 180) - 180;
        }
        return found.isEmpty() || Math.abs(turn / found.size()) <= matcher.i("MaximumRotation") ? score : 0;
    }

    /** The match details of two templates, each pair with an equal share of the score. */
    private static Obj details(Lib lib, Obj matcher, Obj ref, Obj probe, int refIndex, int probeIndex) throws IOException {
        List<int[]> pairs = new ArrayList<>();
        int score = score(match(matcher, ref, probe, pairs));
        Obj list = new Obj("FingerMinutiaPairList");
        for (int[] p : pairs) {
            Pair pair = new Pair();
            pair.referenceIndex = p[0];
            pair.probeIndex = p[1];
            pair.score = score / pairs.size();
            list.items.add(pair);
        }
        return lib.create("FingerMatchDetails").set("Score", score).set("IndexInReference", refIndex)
            .set("IndexInProbe", probeIndex).set("MinutiaPairList", list);
    }

    /**
     * Details for each probe template: with orderProbes (probes in no known order) against the
     * reference template it matches best, each reference taken once, best pairs first; else against
     * the reference template of the same rank.
     */
    private static int compareRecords(Lib lib, Obj matcher, Obj ref, Obj probe, boolean orderProbes, Obj result) throws IOException {
        List<Obj> refs = objs(ref);
        List<Obj> probes = objs(probe);
        result.items.clear();
        if (!orderProbes) {
            for (int i = 0; i < Math.min(refs.size(), probes.size()); i++) {
                result.items.add(details(lib, matcher, refs.get(i), probes.get(i), i, i));
            }
            return 0;
        }
        List<Obj> all = new ArrayList<>();
        for (int p = 0; p < probes.size(); p++) {
            for (int r = 0; r < refs.size(); r++) {
                all.add(details(lib, matcher, refs.get(r), probes.get(p), r, p));
            }
        }
        all.sort(Comparator.comparingInt(d -> -d.i("Score")));
        boolean[] refUsed = new boolean[refs.size()];
        boolean[] probeUsed = new boolean[probes.size()];
        for (Obj d : all) {
            if (!refUsed[d.i("IndexInReference")] && !probeUsed[d.i("IndexInProbe")]) {
                refUsed[d.i("IndexInReference")] = true;
                probeUsed[d.i("IndexInProbe")] = true;
                result.items.add(d);
            }
        }
        return 0;
    }

    /** The score of two records: the best score of a reference template with a probe template. */
    private static int recordScore(Obj ref, Obj probe) throws IOException {
        int best = 0;
        for (Obj r : objs(ref)) {
            for (Obj p : objs(probe)) {
                best = Math.max(best, score(FingerOpsAfis.match(r, p, null)));
            }
        }
        return best;
    }

    // ---- indexer

    private static Obj indexer(Object handle) {
        Obj idx = Lib.obj(handle);
        Lib.check(idx.get("Format") != null);
        return idx;
    }

    private static int search(Lib lib, Obj idx, Obj probe, int max, Obj result) throws IOException {
        Lib.check(max > 0 && !probe.items.isEmpty());
        List<Obj> found = new ArrayList<>();
        for (Map.Entry<String, Object> e : idx.dict.entrySet()) {
            found.add(lib.create("FingerCandidate").set("Id", e.getKey()).set("Score", recordScore((Obj) e.getValue(), probe)));
        }
        found.sort(Comparator.comparingInt(c -> -c.i("Score")));
        result.items.clear();
        result.items.addAll(found.subList(0, Math.min(max, found.size())));
        return 0;
    }

    /** The stand-in's index file: "FIDX", format, capacity, count, then each key and its record (ISO/IEC 19794-2:2011). */
    private static byte[] indexToBytes(Obj idx) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0x46494458);
        out.writeInt(idx.i("Format"));
        out.writeInt(idx.i("MaximumTemplateRecordCount"));
        out.writeInt(idx.dict.size());
        for (Map.Entry<String, Object> e : idx.dict.entrySet()) {
            byte[] key = e.getKey().getBytes(StandardCharsets.UTF_8);
            byte[] rec = FingerOpsFormats.writeTemplates(FingerOpsFormats.ISO_2011, objs((Obj) e.getValue()));
            out.writeInt(key.length);
            out.write(key);
            out.writeInt(rec.length);
            out.write(rec);
        }
        return bytes.toByteArray();
    }

    private static int indexFromBytes(Lib lib, Obj idx, byte[] data) {
        try {
            ByteBuffer in = ByteBuffer.wrap(data);
            if (in.getInt() != 0x46494458) {
                throw new Lib.Fail("INDEXER_INVALID_INDEX_FILE");
            }
            Obj read = new Obj(idx.type).set("Format", in.getInt()).set("MaximumTemplateRecordCount", in.getInt())
                .set("SearchThreadCount", idx.get("SearchThreadCount"));
            int n = in.getInt();
            for (int i = 0; i < n; i++) {
                byte[] key = new byte[in.getInt()];
                in.get(key);
                byte[] rec = new byte[in.getInt()];
                in.get(rec);
                Obj record = new Obj("FingerTemplateRecord");
                fill(record, FingerOpsFormats.readTemplates(lib, FingerOpsFormats.ISO_2011, rec));
                read.dict.put(new String(key, StandardCharsets.UTF_8), record);
            }
            idx.assign(read);
            return 0;
        } catch (BufferUnderflowException | NegativeArraySizeException | Lib.Fail e) {
            throw new Lib.Fail("INDEXER_INVALID_INDEX_FILE");
        }
    }

    // ---- lists and files

    private static List<Obj> objs(Obj list) {
        List<Obj> out = new ArrayList<>();
        list.items.forEach(o -> out.add((Obj) o));
        return out;
    }

    private static int fill(Obj list, List<Obj> items) {
        list.items.clear();
        list.items.addAll(items);
        return 0;
    }

    static int write(String path, byte[] data) {
        Lib.check(path != null);
        try {
            Files.write(Paths.get(path), data);
        } catch (IOException e) {
            throw new Lib.Fail("INVALID_PARAMETER");
        }
        return 0;
    }

    private static byte[] read(String path) {
        Lib.check(path != null);
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (NoSuchFileException e) {
            throw new Lib.Fail("OBJECT_DOES_NOT_EXIST");
        } catch (IOException e) {
            throw new Lib.Fail("INVALID_PARAMETER");
        }
    }
}
