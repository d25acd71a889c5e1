/*
 * Part of the stand-in for the native libraries (see NativeStub): face detection, tracking, templates, matching and indexing.
 * Stands in for the id3Face engine's detector and tracker with plain image computation, written from the wrappers' calls:
 * a face is a subject that stands out of a plain background (a connected region whose colour differs from the colour of
 * the image's border); its landmarks (right eye, left eye, nose tip, mouth centre) are the centroids of the marks inside it.
 * A detected or tracked face keeps "Bounds" (Rectangle), "Landmarks" (PointList), "Id" and "DetectionScore" (0-1000);
 * a tracked face also "PredictedBounds", "TrackingStatus" and "FaceTemplate". Templates, matching and indexing are in
 * FaceDetectionTemplates.
 */
package nativestub;

import eu.id3.face.Point;
import eu.id3.face.Rectangle;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * install registers, under names of the form type plus native method, handlers that keep all state
 * in each Obj's props and items, and must run before any of those calls. Both detection calls of
 * FaceDetector run pixels and then detect. Its nTrackFaces first reads the output list's previous
 * faces in keepIds, so that they carry their ids, and only then overwrites the list.
 * FaceTracker.nTrackFaces runs track, which keeps its tracks in the tracker's items from one call
 * to the next, so the frames must come in order. The geometry and JSON handlers change a face's
 * props in place.
 */
final class FaceDetection {

    /** A pixel belongs to a subject when one of its channels differs from the background by more than this. */
    static final int TOLERANCE = 32;
    /** The smallest subject kept, in pixels and in side length. */
    static final int MIN_AREA = 64;
    static final int MIN_SIDE = 8;
    /** TrackingStatus values. */
    static final int NONE = 0, INITIALIZED = 1, CONFIRMED = 2, LOST = 3, DELETED = 4;

    private FaceDetection() {
    }

    static void install(Lib lib) {
        for (String t : new String[] {"FaceDetector", "FaceTracker"}) {
            lib.initially(t, "ConfidenceThreshold", 50);
            lib.initially(t, "NmsIouThreshold", 40);
            lib.initially(t, "ThreadCount", 1);
            ranged(lib, t, "ConfidenceThreshold", 0, 1000);
            ranged(lib, t, "NmsIouThreshold", 0, 100);
            ranged(lib, t, "ThreadCount", 0, 256);
        }
        lib.initially("FaceDetector", "Model", 1005);
        lib.initially("FaceDetector", "ProcessingUnit", 0);
        ranged(lib, "FaceDetector", "Model", 1001, 1006);
        ranged(lib, "FaceDetector", "ProcessingUnit", 0, 5);
        lib.initially("FaceTracker", "DetectionModel", 1005);
        lib.initially("FaceTracker", "EncodingModel", 1104);
        lib.initially("FaceTracker", "MatchThreshold", 3000);
        lib.initially("FaceTracker", "MinimumTrackedFaceAge", 3);
        lib.initially("FaceTracker", "MaximumTrackedFaceAge", 30);
        ranged(lib, "FaceTracker", "DetectionModel", 1001, 1006);
        lib.on("FaceTracker.nSetEncodingModel", a -> {
            FaceDetectionTemplates.format((Integer) a[1]);
            Lib.obj(a[0]).set("EncodingModel", a[1]);
            return 0;
        });
        ranged(lib, "FaceTracker", "MatchThreshold", 0, 100000);
        ranged(lib, "FaceTracker", "MinimumTrackedFaceAge", 0, 100000);
        ranged(lib, "FaceTracker", "MaximumTrackedFaceAge", 0, 100000);
        for (String t : new String[] {"FaceDetector", "FaceTracker"}) {
            lib.on(t + ".nWarmUp", a -> {
                Lib.obj(a[0]);
                Lib.check((Integer) a[1] > 0 && (Integer) a[2] > 0);
                return 0;
            });
        }

        for (String m : new String[] {"nDetectFaces", "nTrackFaces"}) {
            lib.on("FaceDetector." + m, a -> {
                Obj d = Lib.obj(a[0]);
                Obj list = Lib.obj(a[2]);
                List<Obj> faces = detect(pixels(Lib.obj(a[1])), d.i("ConfidenceThreshold"), d.i("NmsIouThreshold"), "DetectedFace");
                if (m.equals("nTrackFaces")) {
                    keepIds(list.items, faces);
                }
                list.items.clear();
                list.items.addAll(faces);
                return 0;
            });
        }
        lib.on("FaceTracker.nTrackFaces", a -> {
            track(Lib.obj(a[0]), Lib.obj(a[1]), Lib.obj(a[2]));
            return 0;
        });

        // Detected and tracked faces: creation, geometry and serialisation.
        lib.on("DetectedFace.nCreate", a -> create(Lib.obj(a[0]), (Rectangle) a[1], (Integer) a[2], (Integer) a[3], a[4]));
        lib.on("TrackedFace.nCreate", a -> create(Lib.obj(a[0]), (Rectangle) a[1], (Integer) a[3], (Integer) a[2], a[4]));
        lib.on("TrackedFace.nGetAsDetectedFace", a -> {
            Obj t = Lib.obj(a[0]);
            Obj d = Lib.obj(a[1]);
            d.assign(new Obj("DetectedFace"));
            for (String k : new String[] {"Bounds", "Landmarks", "Id", "DetectionScore"}) {
                d.set(k, Obj.copy(t.get(k)));
            }
            return 0;
        });
        lib.on("DetectedFace.nGetExpandedBounds", a -> {
            Obj.copyFields(expanded(Lib.obj(a[0]), (Float) a[1], (Float) a[2]), a[3]);
            return 0;
        });
        lib.on("TrackedFace.nGetExpandedBounds", a -> {
            Obj.copyFields(expanded(Lib.obj(a[0]), (Float) a[2], (Float) a[1]), a[3]);
            return 0;
        });
        lib.on("DetectedFace.nGetPortraitBounds", a -> {
            Obj f = Lib.obj(a[0]);
            float hScale = (Float) a[1];
            Lib.check(hScale > 0);
            int iod = iod(f);
            return portrait(f, hScale * iod, hScale * iod * 4 / 3, (Float) a[3] * iod / 100, a[4]);
        });
        lib.on("TrackedFace.nGetPortraitBounds", a -> {
            Obj f = Lib.obj(a[0]);
            float eyeToEye = (Float) a[1];
            float aspect = (Float) a[2];
            float expand = (Float) a[3];
            Lib.check(eyeToEye > 0 && aspect > 0 && expand > 0);
            float w = iod(f) / eyeToEye * expand;
            return portrait(f, w, w / aspect, 0, a[4]);
        });
        for (String t : new String[] {"DetectedFace", "TrackedFace"}) {
            lib.on(t + ".nGetInterocularDistance", a -> Lib.out(a[1], iod(Lib.obj(a[0]))));
            lib.on(t + ".nGetDistanceToCamera", a -> {
                int iod = iod(Lib.obj(a[0]));
                int width = Lib.obj(a[1]).i("Width");
                Lib.check(width > 0);
                // A typical adult's eyes are 2.5 inches apart, seen by a camera of 60 degrees across.
                double focal = width / 2.0 / Math.tan(Math.toRadians(30));
                return Lib.out(a[2], iod <= 0 ? -1 : (int) Math.round(2.5 * focal / iod));
            });
            lib.on(t + ".nRescale", a -> {
                float r = (Float) a[1];
                Lib.check(r > 0);
                rescale(Lib.obj(a[0]), r);
                return 0;
            });
            lib.on(t + ".nRotate", a -> {
                Lib.check(a[2] != null);
                rotate(Lib.obj(a[0]), (Integer) a[1], (Point) a[2]);
                return 0;
            });
            lib.on(t + ".nTranslate", a -> {
                transform(Lib.obj(a[0]), p -> new double[] {p[0] + (Integer) a[1], p[1] + (Integer) a[2]});
                return 0;
            });
            lib.on(t + ".nToBuffer", a -> lib.bytesOut(toJson(Lib.obj(a[0])), a[1], a[2]));
            lib.on(t + ".nToFile", a -> {
                Lib.check(a[1] != null);
                try {
                    Files.write(Paths.get((String) a[1]), toJson(Lib.obj(a[0])).getBytes(StandardCharsets.UTF_8));
                } catch (java.io.IOException e) {
                    throw new Lib.Fail("INVALID_PARAMETER");
                }
                return 0;
            });
            lib.on(t + ".nFromBuffer", a -> {
                Lib.check(a[1] != null);
                fromJson(Lib.obj(a[0]), Lib.text(a[1]));
                return 0;
            });
            lib.on(t + ".nFromFile", a -> {
                Lib.check(a[1] != null && Files.isRegularFile(Paths.get((String) a[1])));
                fromJson(Lib.obj(a[0]), new String(Files.readAllBytes(Paths.get((String) a[1])), StandardCharsets.UTF_8));
                return 0;
            });
        }
        for (String t : new String[] {"DetectedFaceList", "TrackedFaceList"}) {
            lib.on(t + (t.startsWith("D") ? ".nFindDetectedFace" : ".nFindTrackedFace"), a -> {
                for (Object f : Lib.obj(a[0]).items) {
                    if (((Obj) f).i("Id") == (Integer) a[1]) {
                        Lib.obj(a[2]).assign((Obj) f);
                        return 0;
                    }
                }
                throw new Lib.Fail("OBJECT_DOES_NOT_EXIST");
            });
            lib.on(t + ".nGetIdList", a -> {
                List<Object> items = Lib.obj(a[0]).items;
                int[] ids = new int[items.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = ((Obj) items.get(i)).i("Id");
                }
                return lib.bytesOut(ids, a[1], a[2]);
            });
            lib.on(t + ".nGetLargestFace", a -> {
                Obj best = null;
                long area = -1;
                for (Object f : Lib.obj(a[0]).items) {
                    Rectangle b = bounds((Obj) f);
                    if ((long) b.width * b.height > area) {
                        area = (long) b.width * b.height;
                        best = (Obj) f;
                    }
                }
                if (best == null) {
                    throw new Lib.Fail("OBJECT_DOES_NOT_EXIST");
                }
                Lib.obj(a[1]).assign(best);
                return 0;
            });
            lib.on(t + ".nRescaleAll", a -> {
                float r = (Float) a[1];
                Lib.check(r > 0);
                for (Object f : Lib.obj(a[0]).items) {
                    rescale((Obj) f, r);
                }
                return 0;
            });
        }
        FaceDetectionTemplates.install(lib);
    }

    /** A property whose setter takes values from lo to hi. */
    private static void ranged(Lib lib, String type, String prop, int lo, int hi) {
        lib.on(type + ".nSet" + prop, a -> {
            Obj o = Lib.obj(a[0]);
            int v = (Integer) a[1];
            Lib.check(v >= lo && v <= hi);
            o.set(prop, v);
            return 0;
        });
    }

    // ---- pixels

    /** The pixels of an image as packed 0xRRGGBB, read from its props. */
    static final class Pixels {
        final int w;
        final int h;
        final int[] rgb;

        Pixels(int w, int h) {
            this.w = w;
            this.h = h;
            rgb = new int[w * h];
        }

        int gray(int i) {
            int c = rgb[i];
            return ((c >> 16 & 255) * 299 + (c >> 8 & 255) * 587 + (c & 255) * 114) / 1000;
        }
    }

    /** The pixels of an image, any format that ImageOps reads; an image with none has a wrong size. */
    static Pixels pixels(Obj image) {
        int w = image.i("Width");
        int h = image.i("Height");
        if (w <= 0 || h <= 0 || image.b("Data") == null) {
            throw new Lib.Fail("INVALID_IMAGE_SIZE");
        }
        Pixels p = new Pixels(w, h);
        java.awt.image.BufferedImage bi = ImageOps.toBuffered(image);
        bi.getRGB(0, 0, w, h, p.rgb, 0, w);
        // gray as it is stored (getRGB would apply the gray colour space's gamma)
        int[] gray = bi.getRaster().getNumBands() == 1 ? ImageOps.gray(image) : null;
        for (int i = 0; i < p.rgb.length; i++) {
            p.rgb[i] = gray != null ? gray[i] * 0x10101 : p.rgb[i] & 0xffffff;
        }
        return p;
    }

    private static int diff(int c, int[] bg) {
        int r = Math.abs((c >> 16 & 255) - bg[0]);
        int g = Math.abs((c >> 8 & 255) - bg[1]);
        return Math.max(r, Math.max(g, Math.abs((c & 255) - bg[2])));
    }

    // ---- detection

    /**
     * The subjects of an image: the background is the median colour of the border; each connected region of
     * pixels that differ from it is a face, scored by how far its colour stands from the background.
     */
    static List<Obj> detect(Pixels p, int threshold, int nmsIou, String type) {
        int w = p.w;
        int h = p.h;
        int[] bg = new int[3];
        List<Integer> border = new ArrayList<>();
        for (int x = 0; x < w; x++) {
            border.add(p.rgb[x]);
            border.add(p.rgb[(h - 1) * w + x]);
        }
        for (int y = 0; y < h; y++) {
            border.add(p.rgb[y * w]);
            border.add(p.rgb[y * w + w - 1]);
        }
        for (int c = 0; c < 3; c++) {
            int shift = 16 - 8 * c;
            int[] v = border.stream().mapToInt(x -> x >> shift & 255).sorted().toArray();
            bg[c] = v[v.length / 2];
        }
        boolean[] fg = new boolean[w * h];
        for (int i = 0; i < fg.length; i++) {
            fg[i] = diff(p.rgb[i], bg) > TOLERANCE;
        }
        // Background reachable from the border; what is neither is a hole inside a subject (an eye, a mouth).
        boolean[] outside = new boolean[w * h];
        int[] stack = new int[w * h];
        int top = 0;
        for (int i = 0; i < w * h; i++) {
            int x = i % w;
            int y = i / w;
            if ((x == 0 || y == 0 || x == w - 1 || y == h - 1) && !fg[i] && !outside[i]) {
                outside[i] = true;
                stack[top++] = i;
            }
        }
        fill(stack, top, w, h, j -> !fg[j] && !outside[j], j -> outside[j] = true);
        int[] label = new int[w * h];
        List<Obj> faces = new ArrayList<>();
        int n = 0;
        for (int i = 0; i < w * h; i++) {
            if (!fg[i] || label[i] != 0) {
                continue;
            }
            int id = ++n;
            int[] box = {w, h, -1, -1};
            long[] sum = new long[2];
            java.util.function.IntConsumer mark = j -> {
                label[j] = id;
                box[0] = Math.min(box[0], j % w);
                box[1] = Math.min(box[1], j / w);
                box[2] = Math.max(box[2], j % w);
                box[3] = Math.max(box[3], j / w);
                sum[0]++;
                sum[1] += diff(p.rgb[j], bg);
            };
            mark.accept(i);
            stack[0] = i;
            // the holes of a subject, and what lies in them (pupils in the whites of the eyes), are part of it
            fill(stack, 1, w, h, j -> !outside[j] && label[j] == 0, mark);
            // the face ends at the neck: the narrowest row under the head's widest, when the subject widens again below it
            int[] rows = new int[box[3] - box[1] + 1];
            for (int j = box[1] * w; j < (box[3] + 1) * w; j++) {
                rows[j / w - box[1]] += label[j] == id ? 1 : 0;
            }
            int neck = 0;
            for (int r = 0; r < rows.length / 2; r++) {
                neck = rows[r] > rows[neck] ? r : neck;
            }
            for (int r = neck; r < rows.length; r++) {
                neck = rows[r] < rows[neck] ? r : neck;
                if (rows[r] > 2 * rows[neck]) {
                    box[3] = box[1] + neck;
                    box[0] = w;
                    box[2] = -1;
                    for (int j = box[1] * w; j < (box[3] + 1) * w; j++) {
                        if (label[j] == id) {
                            box[0] = Math.min(box[0], j % w);
                            box[2] = Math.max(box[2], j % w);
                        }
                    }
                    break;
                }
            }
            Rectangle b = new Rectangle(box[0], box[1], box[2] - box[0] + 1, box[3] - box[1] + 1);
            if (sum[0] < MIN_AREA || b.width < MIN_SIDE || b.height < MIN_SIDE) {
                continue;
            }
            int score = (int) Math.min(1000, Math.round(sum[1] * 1000.0 / sum[0] / 160));
            if (score < threshold) {
                continue;
            }
            Obj f = new Obj(type);
            f.set("Bounds", b);
            f.set("DetectionScore", score);
            f.set("Landmarks", landmarks(p, b, j -> label[j] == id, j -> !fg[j] && !outside[j],
                    j -> j < 0 || j >= w * h || outside[j] || label[j] != id && fg[j]));
            faces.add(f);
        }
        faces.sort(Comparator.comparingInt((Obj f) -> -f.i("DetectionScore")).thenComparingInt(f -> bounds(f).x));
        List<Obj> kept = new ArrayList<>();
        for (Obj f : faces) {
            if (kept.stream().allMatch(k -> iou(bounds(k), bounds(f)) * 100 <= nmsIou)) {
                f.set("Id", kept.size());
                kept.add(f);
            }
        }
        return kept;
    }

    /** A 4-connected flood fill from the pixels on the stack. */
    private static void fill(int[] stack, int top, int w, int h, java.util.function.IntPredicate take,
            java.util.function.IntConsumer mark) {
        while (top > 0) {
            int i = stack[--top];
            int x = i % w;
            int[] next = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, i >= w ? i - w : -1, i + w < w * h ? i + w : -1};
            for (int j : next) {
                if (j >= 0 && take.test(j)) {
                    mark.accept(j);
                    stack[top++] = j;
                }
            }
        }
    }

    /**
     * Right eye, left eye, nose tip and mouth centre: the centroids of the marks (pixels unlike the subject's own
     * colour, or holes in it) in the upper left, upper right and lower middle of the bounds and, for the nose, between
     * the eyes and the mouth; or their usual places.
     */
    private static Obj landmarks(Pixels p, Rectangle b, java.util.function.IntPredicate subject,
            java.util.function.IntPredicate hole, java.util.function.IntPredicate other) {
        List<Integer> grays = new ArrayList<>();
        for (int y = b.y; y < b.y + b.height; y++) {
            for (int x = b.x; x < b.x + b.width; x++) {
                if (subject.test(y * p.w + x)) {
                    grays.add(p.gray(y * p.w + x));
                }
            }
        }
        grays.sort(null);
        int skin = grays.get(grays.size() / 2);
        double[][] zones = {{0, 0.5, 0.2, 0.55, 0.3, 0.4}, {0.5, 1, 0.2, 0.55, 0.7, 0.4}, {0.2, 0.8, 0.62, 0.95, 0.5, 0.78}, null};
        double[][] pts = new double[4][];
        for (int z = 0; z < 4; z++) {
            double[] zone = zones[z];
            if (z == 3) {
                // the nose: between the eyes, from a fifth to four fifths of the way down to the mouth; else 0.53 of the way
                double mx = ((pts[0][0] + pts[1][0]) / 2 - b.x) / b.width;
                double my = ((pts[0][1] + pts[1][1]) / 2 - b.y) / b.height;
                double dx = (pts[2][0] - b.x) / b.width - mx;
                double dy = (pts[2][1] - b.y) / b.height - my;
                zone = new double[] {(pts[0][0] - b.x) / b.width, (pts[1][0] - b.x) / b.width, my + 0.2 * dy, my + 0.8 * dy,
                    mx + 0.53 * dx, my + 0.53 * dy};
            }
            double sx = 0;
            double sy = 0;
            int count = 0;
            for (int y = b.y + (int) (zone[2] * b.height); y < b.y + (int) (zone[3] * b.height); y++) {
                for (int x = b.x + (int) (zone[0] * b.width); x < b.x + (int) (zone[1] * b.width); x++) {
                    int i = y * p.w + x;
                    boolean edge = other.test(i - 1) || other.test(i + 1) || other.test(i - p.w) || other.test(i + p.w);
                    if (hole.test(i) || subject.test(i) && !edge && Math.abs(p.gray(i) - skin) > 40) {
                        sx += x;
                        sy += y;
                        count++;
                    }
                }
            }
            pts[z] = count >= 3 ? new double[] {sx / count, sy / count}
                    : new double[] {b.x + zone[4] * b.width, b.y + zone[5] * b.height};
        }
        Obj list = new Obj("PointList");
        for (double[] q : new double[][] {pts[0], pts[1], pts[3], pts[2]}) {
            list.items.add(new Point((int) Math.round(q[0]), (int) Math.round(q[1])));
        }
        return list;
    }

    static Rectangle bounds(Obj face) {
        Rectangle b = (Rectangle) face.get("Bounds");
        return b == null ? new Rectangle() : b;
    }

    static double iou(Rectangle a, Rectangle b) {
        long iw = Math.max(0, Math.min(a.x + a.width, b.x + b.width) - Math.max(a.x, b.x));
        long ih = Math.max(0, Math.min(a.y + a.height, b.y + b.height) - Math.max(a.y, b.y));
        long union = (long) a.width * a.height + (long) b.width * b.height - iw * ih;
        return union <= 0 ? 0 : (double) (iw * ih) / union;
    }

    // ---- tracking

    /** Faces of a new frame keep the id of the previous face they overlap most; the others get new ids. */
    private static void keepIds(List<Object> previous, List<Obj> faces) {
        int next = 0;
        for (Object o : previous) {
            next = Math.max(next, ((Obj) o).i("Id") + 1);
        }
        List<Object> free = new ArrayList<>(previous);
        for (Obj f : faces) {
            Obj best = null;
            double bestIou = 0.3;
            for (Object o : free) {
                double v = iou(bounds((Obj) o), bounds(f));
                if (v >= bestIou) {
                    bestIou = v;
                    best = (Obj) o;
                }
            }
            if (best != null) {
                free.remove(best);
                f.set("Id", best.i("Id"));
            } else {
                f.set("Id", next++);
            }
        }
    }

    /**
     * One frame for a tracker: its tracks (its items) take the faces that overlap their predicted bounds, or,
     * when lost, that match their template; a face left over starts a track. A track is confirmed after
     * MinimumTrackedFaceAge frames, lost when not seen, and deleted after MaximumTrackedFaceAge frames unseen.
     */
    private static void track(Obj tracker, Obj image, Obj out) {
        Pixels p = pixels(image);
        List<Obj> faces = detect(p, tracker.i("ConfidenceThreshold"), tracker.i("NmsIouThreshold"), "TrackedFace");
        int format = FaceDetectionTemplates.format(tracker.i("EncodingModel"));
        for (Obj f : faces) {
            f.set("FaceTemplate", FaceDetectionTemplates.template(p, bounds(f), format));
        }
        List<Obj> tracks = new ArrayList<>();
        tracker.items.forEach(t -> tracks.add((Obj) t));
        List<Obj> free = new ArrayList<>(faces);
        List<Obj> seen = new ArrayList<>();
        for (Obj t : tracks) {
            Obj best = null;
            double bestIou = 0.3;
            // frames since the track was last seen; none when found again by its template (no velocity)
            int steps = t.i("Missed") + 1;
            for (Obj f : free) {
                double v = iou((Rectangle) t.get("PredictedBounds"), bounds(f));
                if (v >= bestIou) {
                    bestIou = v;
                    best = f;
                }
            }
            if (best == null && t.i("TrackingStatus") == LOST) {
                int bestScore = tracker.i("MatchThreshold");
                for (Obj f : free) {
                    int s = FaceDetectionTemplates.score(t.o("FaceTemplate"), f.o("FaceTemplate"));
                    if (s >= bestScore) {
                        bestScore = s;
                        best = f;
                        steps = 0;
                    }
                }
            }
            if (best != null) {
                free.remove(best);
                seen.add(t);
                Rectangle was = bounds(t);
                Rectangle now = bounds(best);
                for (String k : new String[] {"Bounds", "Landmarks", "DetectionScore", "FaceTemplate"}) {
                    t.set(k, best.get(k));
                }
                t.set("Vx", steps == 0 ? 0 : (now.x + now.width / 2 - was.x - was.width / 2) / steps);
                t.set("Vy", steps == 0 ? 0 : (now.y + now.height / 2 - was.y - was.height / 2) / steps);
                t.set("Hits", t.i("Hits") + 1);
                t.set("Missed", 0);
                t.set("TrackingStatus", t.i("Hits") >= tracker.i("MinimumTrackedFaceAge") ? CONFIRMED : INITIALIZED);
            } else {
                t.set("Missed", t.i("Missed") + 1);
                t.set("TrackingStatus", t.i("Missed") > tracker.i("MaximumTrackedFaceAge") ? DELETED : LOST);
            }
        }
        for (Obj f : free) {
            int id = tracker.i("NextId") + 1;
            tracker.set("NextId", id);
            f.set("Id", id);
            f.set("Hits", 1);
            f.set("TrackingStatus", tracker.i("MinimumTrackedFaceAge") <= 1 ? CONFIRMED : INITIALIZED);
            tracks.add(f);
        }
        out.items.clear();
        tracker.items.clear();
        for (Obj t : tracks) {
            Rectangle b = bounds(t);
            int steps = Math.max(1, t.i("Missed") + 1);
            t.set("PredictedBounds", new Rectangle(b.x + t.i("Vx") * steps, b.y + t.i("Vy") * steps, b.width, b.height));
            Obj copy = t.copy();
            for (String k : new String[] {"Vx", "Vy", "Hits", "Missed"}) {
                copy.props.remove(k);
            }
            out.items.add(copy);
            if (t.i("TrackingStatus") != DELETED) {
                tracker.items.add(t);
            }
        }
    }

    // ---- geometry of a face

    private static int create(Obj f, Rectangle b, int id, int score, Object landmarks) {
        Lib.check(b != null && b.width >= 0 && b.height >= 0);
        Obj points = Lib.obj(landmarks);
        f.set("Bounds", Obj.copy(b));
        f.set("Id", id);
        f.set("DetectionScore", score);
        Obj list = new Obj("PointList");
        list.assign(points);
        f.set("Landmarks", list);
        if (f.type.equals("TrackedFace")) {
            f.set("PredictedBounds", Obj.copy(b));
            f.set("TrackingStatus", NONE);
        }
        return 0;
    }

    static List<Object> points(Obj face) {
        Obj l = face.o("Landmarks");
        return l == null ? List.of() : l.items;
    }

    /** The distance between the eyes, the first two landmarks. */
    static int iod(Obj face) {
        List<Object> pts = points(face);
        if (pts.size() < 2) {
            throw new Lib.Fail("INVALID_LANDMARKS");
        }
        Point r = (Point) pts.get(0);
        Point l = (Point) pts.get(1);
        return (int) Math.round(Math.hypot(l.x - r.x, l.y - r.y));
    }

    /** Height lambdaH times the face's, grown upwards; width grown by lambdaW of it, on both sides alike. */
    private static Rectangle expanded(Obj f, float lambdaH, float lambdaW) {
        Lib.check(lambdaH > 0 && lambdaW >= 0);
        Rectangle b = bounds(f);
        int h = Math.round(b.height * lambdaH);
        int w = Math.round(b.width * (1 + lambdaW));
        return new Rectangle(b.x + (b.width - w) / 2, b.y + b.height - h, w, h);
    }

    /** A w x h portrait centred on the eyes across, the eyes at 45% of its height, moved down by shift. */
    private static int portrait(Obj f, float w, float h, float shift, Object out) {
        List<Object> pts = points(f);
        Point r = (Point) pts.get(0);
        Point l = (Point) pts.get(1);
        float cx = (r.x + l.x) / 2f;
        float ey = (r.y + l.y) / 2f;
        Rectangle box = new Rectangle(Math.round(cx - w / 2), Math.round(ey - 0.45f * h + shift), Math.round(w), Math.round(h));
        Obj.copyFields(box, out);
        return 0;
    }

    private static void rescale(Obj f, float r) {
        Rectangle b = bounds(f);
        double cx = b.x + b.width / 2.0;
        double cy = b.y + b.height / 2.0;
        transform(f, q -> new double[] {cx + (q[0] - cx) * r, cy + (q[1] - cy) * r});
        int w = Math.round(b.width * r);
        int h = Math.round(b.height * r);
        f.set("Bounds", new Rectangle((int) Math.round(cx - w / 2.0), (int) Math.round(cy - h / 2.0), w, h));
    }

    /** Counter-clockwise as seen on the image (y down): the landmarks and the centre of the bounds turn. */
    private static void rotate(Obj f, int angle, Point o) {
        double c = Math.cos(Math.toRadians(angle));
        double s = Math.sin(Math.toRadians(angle));
        transform(f, q -> new double[] {o.x + (q[0] - o.x) * c + (q[1] - o.y) * s, o.y - (q[0] - o.x) * s + (q[1] - o.y) * c});
    }

    /** Moves the landmarks, and the bounds (and predicted bounds) by where their centre goes, keeping their size. */
    private static void transform(Obj f, java.util.function.UnaryOperator<double[]> t) {
        for (Object o : points(f)) {
            Point q = (Point) o;
            double[] m = t.apply(new double[] {q.x, q.y});
            q.x = (int) Math.round(m[0]);
            q.y = (int) Math.round(m[1]);
        }
        for (String k : new String[] {"Bounds", "PredictedBounds"}) {
            Rectangle b = (Rectangle) f.get(k);
            if (b != null) {
                double[] m = t.apply(new double[] {b.x + b.width / 2.0, b.y + b.height / 2.0});
                b.x = (int) Math.round(m[0] - b.width / 2.0);
                b.y = (int) Math.round(m[1] - b.height / 2.0);
            }
        }
    }

    // ---- JSON form

    private static String rect(Rectangle b) {
        return String.format("{\"x\":%d,\"y\":%d,\"width\":%d,\"height\":%d}", b.x, b.y, b.width, b.height);
    }

    static String toJson(Obj f) {
        StringBuilder s = new StringBuilder("{\"id\":").append(f.i("Id"));
        s.append(",\"detectionScore\":").append(f.i("DetectionScore"));
        s.append(",\"bounds\":").append(rect(bounds(f)));
        s.append(",\"landmarks\":[");
        List<Object> pts = points(f);
        for (int i = 0; i < pts.size(); i++) {
            Point q = (Point) pts.get(i);
            s.append(i > 0 ? "," : "").append("{\"x\":").append(q.x).append(",\"y\":").append(q.y).append('}');
        }
        s.append(']');
        if (f.type.equals("TrackedFace")) {
            s.append(",\"trackingStatus\":").append(f.i("TrackingStatus"));
            if (f.get("PredictedBounds") != null) {
                s.append(",\"predictedBounds\":").append(rect((Rectangle) f.get("PredictedBounds")));
            }
            if (f.get("FaceTemplate") != null) {
                byte[] t = FaceDetectionTemplates.toBytes(f.o("FaceTemplate"));
                s.append(",\"faceTemplate\":\"").append(Base64.getEncoder().encodeToString(t)).append('"');
            }
        }
        return s.append('}').toString();
    }

    private static final Pattern NUMBER = Pattern.compile("\"(\\w+)\"\\s*:\\s*(-?\\d+)");
    private static final Pattern RECT = Pattern.compile("\"(\\w+)\"\\s*:\\s*\\{\\s*\"x\"\\s*:\\s*(-?\\d+)\\s*,"
            + "\\s*\"y\"\\s*:\\s*(-?\\d+)"
            + "\\s*,\\s*\"width\"\\s*:\\s*(-?\\d+)\\s*,\\s*\"height\"\\s*:\\s*(-?\\d+)\\s*}");
    private static final Pattern POINT = Pattern.compile("\\{\\s*\"x\"\\s*:\\s*(-?\\d+)\\s*,\\s*\"y\"\\s*:\\s*(-?\\d+)\\s*}");

    static void fromJson(Obj f, String json) {
        String text = json.trim();
        Lib.check(text.startsWith("{") && text.endsWith("}") && text.contains("\"bounds\""));
        Obj face = new Obj(f.type);
        Matcher m = RECT.matcher(text);
        while (m.find()) {
            Rectangle b = new Rectangle(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                    Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)));
            face.set(m.group(1).equals("bounds") ? "Bounds" : "PredictedBounds", b);
        }
        String rest = RECT.matcher(text).replaceAll("");
        int open = rest.indexOf("\"landmarks\"");
        Obj list = new Obj("PointList");
        if (open >= 0) {
            int end = rest.indexOf(']', open);
            Lib.check(end > open);
            Matcher pm = POINT.matcher(rest.substring(open, end));
            while (pm.find()) {
                list.items.add(new Point(Integer.parseInt(pm.group(1)), Integer.parseInt(pm.group(2))));
            }
            rest = rest.substring(0, open) + rest.substring(end + 1);
        }
        face.set("Landmarks", list);
        Matcher nm = NUMBER.matcher(rest);
        while (nm.find()) {
            String key = Character.toUpperCase(nm.group(1).charAt(0)) + nm.group(1).substring(1);
            face.set(key, Integer.parseInt(nm.group(2)));
        }
        Lib.check(face.get("Bounds") != null);
        Matcher tm = Pattern.compile("\"faceTemplate\"\\s*:\\s*\"([A-Za-z0-9+/=]*)\"").matcher(rest);
        if (tm.find()) {
            Obj t = new Obj("FaceTemplate");
            FaceDetectionTemplates.fromBytes(t, Base64.getDecoder().decode(tm.group(1)));
            face.set("FaceTemplate", t);
        }
        f.assign(face);
    }
}
