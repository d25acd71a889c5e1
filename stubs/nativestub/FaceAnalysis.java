/*
 * Part of the stand-in for the native libraries (see NativeStub): face analysis (FaceAnalyser) and presentation
 * attack detection (FacePad); portraits are in FaceAnalysisPortrait. Written from the callers (the wrappers), with
 * no trained models: every figure is a plain pixel statistic of the image, taken in the face's box, around its
 * landmarks and in the border around it. Scores run from 0 to 100; angles of a pose are radians, of a gaze degrees.
 * Left and right are the subject's (its right eye is on the picture's left). A face's landmarks are read by their
 * places, as FaceDetection gives them or otherwise: the two highest are the eyes, below them the nose (when two or
 * more remain) and the mouth (the mean of the rest); a face without landmarks gets them at the usual places of its box. Skin is the colour of the forehead; a pixel far from it is "not skin".
 */
package nativestub;

import eu.id3.face.Point;
import eu.id3.face.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class FaceAnalysis {

    private FaceAnalysis() {
    }

    static void install(Lib lib) {
        range(lib, "FaceAnalyser", "ExpressionSensibility", 50, 0, 100);
        range(lib, "FaceAnalyser", "OverExposureSensibility", 50, 0, 100);
        range(lib, "FaceAnalyser", "UnderExposureSensibility", 50, 0, 100);
        range(lib, "FaceAnalyser", "ThreadCount", 1, 1, 64);
        range(lib, "FacePad", "AttackSupportDetectorConfidenceThreshold", 50, 0, 100);
        range(lib, "FacePad", "ColorPadMinimumIod", 30, 0, 10000);

        String an = "FaceAnalyser.n";
        lib.on(an + "ComputeAge", a -> Lib.out(a[3], new View(a[1], a[2], null).age()));
        lib.on(an + "ComputeAttributes", a -> {
            View v = new View(a[1], a[2], null);
            double[] m = v.mouth();
            int[] g = v.glasses();
            Obj.copyFields(new Object() {
                public int glasses = Math.max(g[0], g[2]);
                public int hat = v.hat();
                public int makeUp = v.makeUp();
                public int male = v.male();
                public int mouthOpen = pct(m[1]);
                public int smile = pct(m[2]);
            }, a[3]);
            return 0;
        });
        lib.on(an + "ComputeExpression", a -> {
            return Lib.out(a[3], expression(new View(a[1], a[2], null).mouth(), Lib.obj(a[0]).i("ExpressionSensibility")));
        });
        lib.on(an + "ComputeEyeGaze", a -> {
            View v = new View(a[1], a[2], a[3]);
            double[] l = v.gaze(v.f.le);
            double[] r = v.gaze(v.f.re);
            Obj.copyFields(new Object() {
                public float leftEyeXGaze = (float) l[0];
                public float leftEyeYGaze = (float) l[1];
                public float rightEyeXGaze = (float) r[0];
                public float rightEyeYGaze = (float) r[1];
            }, a[4]);
            return 0;
        });
        // eyes' scores: left eye first, then right
        lib.on(an + "ComputeEyeOpenness", a -> {
            View v = new View(a[1], a[2], a[3]);
            return lib.bytesOut(new int[] {v.openness(v.f.le), v.openness(v.f.re)}, a[4], a[5]);
        });
        lib.on(an + "ComputeEyeRedness", a -> {
            View v = new View(a[1], a[2], a[3]);
            return lib.bytesOut(new int[] {v.redness(v.f.le), v.redness(v.f.re)}, a[4], a[5]);
        });
        lib.on(an + "ComputeGeometricAttributes", a -> {
            Obj.copyFields(new View(a[1], a[2], a[3]).geometry(), a[4]);
            return 0;
        });
        lib.on(an + "ComputeGlassesAttributes", a -> {
            int[] g = new View(a[1], a[2], a[3]).glasses();
            Obj.copyFields(new Object() {
                public int frameOnEye = g[0];
                public int heavyFrame = g[1];
                public int tintedGlasses = g[2];
            }, a[4]);
            return 0;
        });
        lib.on(an + "ComputePhotographicAttributes", a -> {
            Obj analyser = Lib.obj(a[0]);
            Obj.copyFields(new View(a[1], a[2], a[3]).photographic(analyser.i("OverExposureSensibility"),
                    analyser.i("UnderExposureSensibility")), a[4]);
            return 0;
        });
        lib.on(an + "ComputeBackgroundUniformity", a -> {
            int[] u = new View(a[1], a[2], null).background();
            Obj.copyFields(new Object() {
                public int colorUniformity = u[0];
                public int structureUniformity = u[1];
            }, a[3]);
            return 0;
        });
        lib.on(an + "ComputeLandmarks", a -> {
            Obj list = Lib.obj(a[3]);
            list.items.clear();
            for (double[] p : new View(a[1], a[2], null).landmarks()) {
                list.items.add(new Point((int) Math.round(p[0]), (int) Math.round(p[1])));
            }
            return 0;
        });
        lib.on(an + "ComputePose", a -> pose(face(a[1], null), a[2]));
        lib.on(an + "ComputePoseWithLandmarks", a -> pose(face(a[1], a[2]), a[3]));
        lib.on(an + "DetectOcclusions", a -> {
            View v = new View(a[1], a[2], null);
            Obj.copyFields(new Object() {
                public int leftEyeOcclusionScore = v.occlusion(v.f.le, 0.25, 0.15, 0.45);
                public int rightEyeOcclusionScore = v.occlusion(v.f.re, 0.25, 0.15, 0.45);
                public int noseOcclusionScore = v.occlusion(v.f.nose, 0.15, 0.15, 0.25);
                public int mouthOcclusionScore = v.occlusion(v.f.mouth, 0.4, 0.2, 0.4);
            }, a[3]);
            return 0;
        });
        lib.on(an + "DetectFaceMask", a -> Lib.out(a[3], new View(a[1], a[2], null).mask()));
        lib.on(an + "ComputeNoise", a -> Lib.out(a[2], pct(Px.of(Lib.obj(a[1])).noise() / 10)));
        lib.on(an + "CheckColorizedImage", a -> Lib.out(a[2], Px.of(Lib.obj(a[1])).colorized()));
        lib.on(an + "SegmentBackground", a -> {
            Px p = Px.of(Lib.obj(a[1]));
            boolean[] bg = p.background();
            p.fill(i -> bg[i] ? 255 : 0).write(Lib.obj(a[2]), 10);
            return 0;
        });
        lib.on(an + "SegmentFace", a -> {
            Px p = Px.of(Lib.obj(a[1]));
            boolean[] bg = p.background();
            // FaceSegmentationLabel values: BACKGROUND 0, CLOTH 1, SKIN 3, HAIR 11
            p.fill(i -> bg[i] ? 0 : p.y[i] < 60 ? 11 : p.r[i] > p.g[i] && p.g[i] > p.b[i] && p.r[i] - p.b[i] > 20 ? 3 : 1)
                    .write(Lib.obj(a[2]), 10);
            return 0;
        });
        lib.on(an + "ApplyAlphaMask", a -> {
            Px p = Px.of(Lib.obj(a[1]));
            Px m = Px.of(Lib.obj(a[2]));
            if (m.w != p.w || m.h != p.h) {
                throw new Lib.Fail("INVALID_IMAGE_SIZE");
            }
            p.a = m.y.clone();
            p.write(Lib.obj(a[3]), 32);
            return 0;
        });
        lib.on(an + "ApplyMask", a -> {
            Px p = Px.of(Lib.obj(a[1]));
            Px m = Px.of(Lib.obj(a[2]));
            p.overlay(m, (Integer) a[3], (Integer) a[4], (Integer) a[5] != 0).write(Lib.obj(a[6]), p.fmt == 10 && m.colour ? 31 : p.fmt);
            return 0;
        });

        String pad = "FacePad.n";
        lib.on(pad + "DetectAttackSupport", a -> {
            int[] s = new View(a[1], a[2], null).attackSupport();
            int threshold = Lib.obj(a[0]).i("AttackSupportDetectorConfidenceThreshold");
            Obj.copyFields(new Object() {
                public eu.id3.face.FaceAttackSupport attackSupport =
                        eu.id3.face.FaceAttackSupport.fromValue(s[0] >= threshold ? s[1] : 0);
                public int score = s[0];
            }, a[3]);
            return 0;
        });
        lib.on(pad + "ComputeBlurrinessScore", a -> {
            View v = new View(a[1], a[2], null);
            return Lib.out(a[3], 100 - v.sharpness(v.faceBox()));
        });
        lib.on(pad + "ComputeColorBasedScore", a -> {
            View v = new View(a[1], a[2], null);
            int min = Lib.obj(a[0]).i("ColorPadMinimumIod");
            if (v.f.d < min) {
                throw new Lib.Fail("IOD_TOO_SMALL");
            }
            double[] skin = v.skin;
            double sat = (max3(skin) - min3(skin)) / Math.max(1, max3(skin));
            Obj.copyFields(new Object() {
                public int score = pct(1 - sat * 4);
                public int confidence = pct(0.5 + (v.f.d - min) / (2.0 * Math.max(min, 1)));
            }, a[3]);
            return 0;
        });
        lib.on(pad + "ComputeDepthBasedScore", a -> Lib.out(a[3], pct(1 - new View(a[1], a[2], null).shading() / 20)));
        FaceAnalysisPortrait.install(lib);
    }

    /** A parameter kept in the object's props, with its first value and its range. */
    static void range(Lib lib, String type, String key, int first, int min, int max) {
        lib.initially(type, key, first);
        lib.on(type + ".nSet" + key, a -> {
            int v = (Integer) a[1];
            Lib.check(v >= min && v <= max);
            Lib.obj(a[0]).set(key, v);
            return 0;
        });
    }

    /** FaceExpression of a mouth (View.mouth): UNKNOWN, HAPPINESS (lifted), SURPRISE (open), SADNESS (dropped), NEUTRALITY. */
    static int expression(double[] m, int sensibility) {
        double limit = (100 - sensibility) / 100.0;
        return m[0] == 0 ? 0 : m[2] >= limit ? 4 : m[1] >= limit + 0.2 ? 7 : m[2] <= -limit ? 6 : 5;
    }

    static int pct(double unit) {
        return (int) Math.round(Math.max(0, Math.min(1, unit)) * 100);
    }

    static double max3(double[] c) {
        return Math.max(c[0], Math.max(c[1], c[2]));
    }

    static double min3(double[] c) {
        return Math.min(c[0], Math.min(c[1], c[2]));
    }

    static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    /** Pose from the landmarks alone: roll from the eyes' line, yaw and pitch from where the nose sits. */
    static int pose(Face f, Object result) {
        double rl = Math.atan2(f.le[1] - f.re[1], f.le[0] - f.re[0]);
        double[] m = f.mid();
        double yaw;
        double pitch;
        if (f.measured) {
            double[] n = rotate(f.nose, m, -rl);
            double[] mo = rotate(f.mouth, m, -rl);
            yaw = Math.asin(clamp((n[0] - m[0]) / (0.6 * f.d), -1, 1));
            pitch = Math.asin(clamp(((n[1] - m[1]) / Math.max(1, mo[1] - m[1]) - 0.53) * 3, -1, 1));
        } else {
            yaw = Math.asin(clamp((m[0] - f.b.x - f.b.width / 2.0) / (0.3 * f.b.width), -1, 1));
            pitch = Math.asin(clamp(((m[1] - f.b.y) / f.b.height - 0.4) * 4, -1, 1));
        }
        float y = (float) yaw;
        float p = (float) pitch;
        Obj.copyFields(new Object() {
            public float pitch = p;
            public float roll = (float) rl;
            public float yaw = y;
        }, result);
        return 0;
    }

    static double[] rotate(double[] p, double[] o, double angle) {
        double c = Math.cos(angle);
        double s = Math.sin(angle);
        double x = p[0] - o[0];
        double y = p[1] - o[1];
        return new double[] {o[0] + c * x - s * y, o[1] + s * x + c * y};
    }

    /** The face of a DetectedFace handle, with the landmarks of a PointList handle when one is given. */
    static Face face(Object faceHandle, Object pointsHandle) {
        Obj o = Lib.obj(faceHandle);
        Object b = o.get("Bounds");
        if (!(b instanceof Rectangle) || ((Rectangle) b).width <= 0 || ((Rectangle) b).height <= 0) {
            throw new Lib.Fail("INVALID_PARAMETER");
        }
        Obj pts = pointsHandle != null ? Lib.obj(pointsHandle) : o.o("Landmarks");
        if (pointsHandle != null && pts.items.size() < 2) {
            throw new Lib.Fail("INVALID_LANDMARKS");
        }
        return new Face((Rectangle) b, pts == null ? List.of() : pts.items);
    }

    /** A face's box and its eyes, nose and mouth (x, y); d is the distance between the eyes. */
    static final class Face {
        final Rectangle b;
        /** The subject's right eye (on the picture's left) and left eye. */
        final double[] re;
        final double[] le;
        final double[] nose;
        final double[] mouth;
        /** Nose and mouth come from landmarks, not from the box. */
        final boolean measured;
        final double d;

        Face(Rectangle b, List<Object> points) {
            this.b = b;
            List<double[]> p = new ArrayList<>();
            for (Object o : points) {
                if (o instanceof Point) {
                    p.add(new double[] {((Point) o).x, ((Point) o).y});
                }
            }
            p.sort((u, v) -> Double.compare(u[1], v[1]));
            if (p.size() < 2) {
                re = new double[] {b.x + 0.3 * b.width, b.y + 0.4 * b.height};
                le = new double[] {b.x + 0.7 * b.width, b.y + 0.4 * b.height};
            } else {
                boolean swap = p.get(0)[0] > p.get(1)[0];
                re = p.get(swap ? 1 : 0);
                le = p.get(swap ? 0 : 1);
            }
            d = Math.hypot(le[0] - re[0], le[1] - re[1]);
            if (d < 2) {
                throw new Lib.Fail("INVALID_LANDMARKS");
            }
            double[] m = mid();
            // the way down the face, square to the eyes' line
            double dx = -(le[1] - re[1]) / d;
            double dy = (le[0] - re[0]) / d;
            measured = p.size() >= 4;
            if (p.size() >= 3) {
                List<double[]> rest = p.subList(measured ? 3 : 2, p.size());
                mouth = new double[] {rest.stream().mapToDouble(q -> q[0]).average().orElse(0),
                    rest.stream().mapToDouble(q -> q[1]).average().orElse(0)};
            } else if (p.size() == 2) {
                mouth = new double[] {m[0] + dx * 1.1 * d, m[1] + dy * 1.1 * d};
            } else {
                mouth = new double[] {b.x + 0.5 * b.width, b.y + 0.78 * b.height};
            }
            nose = measured ? p.get(2) : new double[] {m[0] + (mouth[0] - m[0]) * 0.53, m[1] + (mouth[1] - m[1]) * 0.53};
        }

        double[] mid() {
            return new double[] {(re[0] + le[0]) / 2, (re[1] + le[1]) / 2};
        }
    }

    /** The pixels of an image as red, green, blue and gray (and alpha, for BGRA), rows top-down. */
    static final class Px {
        final int w;
        final int h;
        final int[] r;
        final int[] g;
        final int[] b;
        final int[] y;
        int[] a;
        boolean colour;
        /** The format to give results in: the source's, when it is one of the 8-bit ones written here. */
        int fmt = 31;

        Px(int w, int h) {
            this.w = w;
            this.h = h;
            r = new int[w * h];
            g = new int[w * h];
            b = new int[w * h];
            y = new int[w * h];
        }

        /** The pixels of an image object, in any format that ImageOps reads. */
        static Px of(Obj img) {
            int w = img.i("Width");
            int h = img.i("Height");
            if (w <= 0 || h <= 0 || img.b("Data") == null) {
                throw new Lib.Fail("INVALID_IMAGE_SIZE");
            }
            java.awt.image.BufferedImage bi = ImageOps.toBuffered(img);
            int[] argb = bi.getRGB(0, 0, w, h, null, 0, w);
            Px p = new Px(w, h);
            p.colour = bi.getRaster().getNumBands() > 1;
            // gray as it is stored (getRGB would apply the gray colour space's gamma)
            int[] gray = p.colour ? null : ImageOps.gray(img);
            int f = img.i("PixelFormat");
            p.fmt = f == 10 || f == 30 || f == 31 || f == 32 ? f : p.colour ? 31 : 10;
            p.a = bi.getColorModel().hasAlpha() ? new int[w * h] : null;
            for (int k = 0; k < w * h; k++) {
                argb[k] = gray != null ? gray[k] * 0x10101 : argb[k];
                p.r[k] = argb[k] >> 16 & 255;
                p.g[k] = argb[k] >> 8 & 255;
                p.b[k] = argb[k] & 255;
                p.y[k] = (299 * p.r[k] + 587 * p.g[k] + 114 * p.b[k]) / 1000;
                if (p.a != null) {
                    p.a[k] = argb[k] >>> 24;
                }
            }
            return p;
        }

        /** A gray picture of the same size with the values of v. */
        Px fill(java.util.function.IntUnaryOperator v) {
            Px out = new Px(w, h);
            for (int k = 0; k < w * h; k++) {
                out.r[k] = out.g[k] = out.b[k] = out.y[k] = v.applyAsInt(k);
            }
            return out;
        }

        /** Writes these pixels into an image object: format 10 (gray), 31 (RGB), 30 (BGR) or 32 (BGRA). */
        void write(Obj img, int fmt) {
            int n = fmt == 10 ? 1 : fmt == 32 ? 4 : 3;
            byte[] d = new byte[w * h * n];
            for (int k = 0; k < w * h; k++) {
                int o = k * n;
                if (n == 1) {
                    d[o] = (byte) y[k];
                    continue;
                }
                d[o] = (byte) (fmt == 31 ? r[k] : b[k]);
                d[o + 1] = (byte) g[k];
                d[o + 2] = (byte) (fmt == 31 ? b[k] : r[k]);
                if (n == 4) {
                    d[o + 3] = (byte) (a == null ? 255 : a[k]);
                }
            }
            ImageOps.setPixels(img, w, h, fmt, d);
        }

        int at(int i, int j) {
            return Math.max(0, Math.min(h - 1, j)) * w + Math.max(0, Math.min(w - 1, i));
        }

        double dist(int k, double[] c) {
            return Math.sqrt(sq(r[k] - c[0]) + sq(g[k] - c[1]) + sq(b[k] - c[2]));
        }

        /** A box around (cx, cy), clipped to the picture: {x0, y0, x1, y1}, ends excluded. */
        int[] box(double cx, double cy, double hw, double hh) {
            return clip((int) Math.round(cx - hw), (int) Math.round(cy - hh), (int) Math.round(cx + hw) + 1,
                    (int) Math.round(cy + hh) + 1);
        }

        int[] clip(int x0, int y0, int x1, int y1) {
            return new int[] {Math.max(0, x0), Math.max(0, y0), Math.min(w, x1), Math.min(h, y1)};
        }

        /** Mean red, green, blue and gray of a box, and its pixel count. */
        double[] mean(int[] bx) {
            double[] s = new double[5];
            for (int j = bx[1]; j < bx[3]; j++) {
                for (int i = bx[0]; i < bx[2]; i++) {
                    int k = j * w + i;
                    s[0] += r[k];
                    s[1] += g[k];
                    s[2] += b[k];
                    s[3] += y[k];
                    s[4]++;
                }
            }
            for (int c = 0; c < 4; c++) {
                s[c] /= Math.max(1, s[4]);
            }
            return s;
        }

        /** Mean absolute Laplacian of the gray values in a box. */
        double laplacian(int[] bx) {
            double s = 0;
            int n = 0;
            for (int j = Math.max(1, bx[1]); j < Math.min(h - 1, bx[3]); j++) {
                for (int i = Math.max(1, bx[0]); i < Math.min(w - 1, bx[2]); i++) {
                    int k = j * w + i;
                    s += Math.abs(4 * y[k] - y[k - 1] - y[k + 1] - y[k - w] - y[k + w]);
                    n++;
                }
            }
            return s / Math.max(1, n);
        }

        /** Standard deviation of the noise (Immerkaer's estimate). */
        double noise() {
            if (w < 3 || h < 3) {
                return 0;
            }
            double s = 0;
            for (int j = 1; j < h - 1; j++) {
                for (int i = 1; i < w - 1; i++) {
                    int k = j * w + i;
                    s += Math.abs(4 * y[k] - 2 * (y[k - 1] + y[k + 1] + y[k - w] + y[k + w])
                            + y[k - w - 1] + y[k - w + 1] + y[k + w - 1] + y[k + w + 1]);
                }
            }
            return s * Math.sqrt(Math.PI / 2) / (6.0 * (w - 2) * (h - 2));
        }

        /** Colour that does not follow the content: chroma over most of the picture, nearly all of one hue. */
        boolean colorized() {
            double sx = 0;
            double sy = 0;
            double weight = 0;
            int coloured = 0;
            for (int k = 0; k < w * h; k++) {
                int c = Math.max(r[k], Math.max(g[k], b[k])) - Math.min(r[k], Math.min(g[k], b[k]));
                if (c > 12) {
                    coloured++;
                    double hue = Math.atan2(Math.sqrt(3) * (g[k] - b[k]), 2.0 * r[k] - g[k] - b[k]);
                    sx += c * Math.cos(hue);
                    sy += c * Math.sin(hue);
                    weight += c;
                }
            }
            return coloured > 0.5 * w * h && Math.hypot(sx, sy) > 0.95 * weight;
        }

        /** A colour picture, whatever its storage: chroma in more than 5% of the pixels. */
        boolean chromatic() {
            int coloured = 0;
            for (int k = 0; k < w * h; k++) {
                coloured += Math.max(r[k], Math.max(g[k], b[k])) - Math.min(r[k], Math.min(g[k], b[k])) > 12 ? 1 : 0;
            }
            return coloured > 0.05 * w * h;
        }

        /** The median colour of the border. */
        double[] borderColour() {
            int[][] border = new int[3][2 * (w + h)];
            int n = 0;
            for (int k = 0; k < w * h; k++) {
                int i = k % w;
                int j = k / w;
                if ((i == 0 || j == 0 || i == w - 1 || j == h - 1) && n < border[0].length) {
                    border[0][n] = r[k];
                    border[1][n] = g[k];
                    border[2][n++] = b[k];
                }
            }
            double[] c = new double[3];
            for (int ch = 0; ch < 3; ch++) {
                int[] v = Arrays.copyOf(border[ch], n);
                Arrays.sort(v);
                c[ch] = v[n / 2];
            }
            return c;
        }

        boolean[] background() {
            return background(40);
        }

        /** The plain background: pixels nearer than the tolerance to the border's colour, reached from the border. */
        boolean[] background(int tolerance) {
            double[] c = borderColour();
            boolean[] bg = new boolean[w * h];
            int[] stack = new int[w * h];
            int top = 0;
            for (int k = 0; k < w * h; k++) {
                int i = k % w;
                int j = k / w;
                if ((i == 0 || j == 0 || i == w - 1 || j == h - 1) && dist(k, c) < tolerance) {
                    bg[k] = true;
                    stack[top++] = k;
                }
            }
            while (top > 0) {
                int k = stack[--top];
                int i = k % w;
                for (int q : new int[] {i > 0 ? k - 1 : -1, i < w - 1 ? k + 1 : -1, k - w, k + w}) {
                    if (q >= 0 && q < w * h && !bg[q] && dist(q, c) < tolerance) {
                        bg[q] = true;
                        stack[top++] = q;
                    }
                }
            }
            return bg;
        }

        /**
         * The mask stretched over the picture, scaled by scaleX and scaleY percent around its centre and
         * mirrored when asked: a mask with alpha is laid over the picture, a plain one darkens it.
         */
        Px overlay(Px m, int scaleX, int scaleY, boolean flip) {
            Lib.check(scaleX > 0 && scaleY > 0);
            Px out = fill(k -> y[k]);
            double mw = w * scaleX / 100.0;
            double mh = h * scaleY / 100.0;
            for (int k = 0; k < w * h; k++) {
                double u = (k % w - (w - mw) / 2) / mw;
                double v = (k / w - (h - mh) / 2) / mh;
                out.r[k] = r[k];
                out.g[k] = g[k];
                out.b[k] = b[k];
                if (u < 0 || u >= 1 || v < 0 || v >= 1) {
                    continue;
                }
                int q = m.at((int) ((flip ? 1 - u : u) * m.w), (int) (v * m.h));
                double al = m.a != null ? m.a[q] / 255.0 : 0;
                double f = m.a != null ? 1 - al : m.y[q] / 255.0;
                out.r[k] = (int) Math.round(r[k] * f + m.r[q] * al);
                out.g[k] = (int) Math.round(g[k] * f + m.g[q] * al);
                out.b[k] = (int) Math.round(b[k] * f + m.b[q] * al);
                out.y[k] = (299 * out.r[k] + 587 * out.g[k] + 114 * out.b[k]) / 1000;
            }
            out.colour = colour || m.colour;
            return out;
        }
    }

    static double sq(double v) {
        return v * v;
    }

    /** A face in its picture: the measures taken around its parts. */
    static final class View {
        final Px p;
        final Face f;
        /** Colour of the skin (the forehead's): red, green, blue, gray. */
        final double[] skin;

        View(Object image, Object face, Object points) {
            this(Px.of(Lib.obj(image)), face(face, points));
        }

        View(Px p, Face f) {
            this.p = p;
            this.f = f;
            double[] m = f.mid();
            skin = p.mean(p.box(m[0], m[1] - 0.45 * f.d, 0.3 * f.d, 0.12 * f.d));
        }

        boolean notSkin(int k) {
            return p.dist(k, skin) > 50;
        }

        int[] faceBox() {
            return p.clip(f.b.x, f.b.y, f.b.x + f.b.width, f.b.y + f.b.height);
        }

        /** Share of the box's pixels that are not skin. */
        double notSkin(int[] bx) {
            int n = 0;
            int all = 0;
            for (int j = bx[1]; j < bx[3]; j++) {
                for (int i = bx[0]; i < bx[2]; i++) {
                    n += notSkin(j * p.w + i) ? 1 : 0;
                    all++;
                }
            }
            return all == 0 ? 0 : (double) n / all;
        }

        /** Wrinkles: fine texture of the forehead and cheeks. */
        int age() {
            double[] m = f.mid();
            double t = (p.laplacian(p.box(m[0], m[1] - 0.45 * f.d, 0.3 * f.d, 0.12 * f.d))
                    + p.laplacian(p.box(f.re[0], f.re[1] + 0.45 * f.d, 0.12 * f.d, 0.12 * f.d))
                    + p.laplacian(p.box(f.le[0], f.le[1] + 0.45 * f.d, 0.12 * f.d, 0.12 * f.d))) / 3;
            return (int) Math.round(clamp(12 + 2.5 * t, 1, 99));
        }

        /**
         * The mouth: {found (1 or 0), opening (dark rows over a third of the eyes' distance), lift of the
         * corners over the middle (in tenths of the eyes' distance, signed)}.
         */
        double[] mouth() {
            int[] bx = p.box(f.mouth[0], f.mouth[1], 0.45 * f.d, 0.3 * f.d);
            int x0 = Integer.MAX_VALUE;
            int x1 = -1;
            int darkRows = 0;
            for (int j = bx[1]; j < bx[3]; j++) {
                boolean dark = false;
                for (int i = bx[0]; i < bx[2]; i++) {
                    int k = j * p.w + i;
                    if (notSkin(k)) {
                        x0 = Math.min(x0, i);
                        x1 = Math.max(x1, i);
                        dark |= p.y[k] < 0.5 * skin[3];
                    }
                }
                darkRows += dark ? 1 : 0;
            }
            if (x1 < 0) {
                return new double[3];
            }
            double[] ends = new double[2];
            double[] middle = new double[2];
            double span = Math.max(1, x1 - x0);
            for (int j = bx[1]; j < bx[3]; j++) {
                for (int i = x0; i <= x1; i++) {
                    if (notSkin(j * p.w + i)) {
                        double u = (i - x0) / span;
                        double[] s = u < 0.2 || u > 0.8 ? ends : u > 0.3 && u < 0.7 ? middle : null;
                        if (s != null) {
                            s[0] += j;
                            s[1]++;
                        }
                    }
                }
            }
            double lift = ends[1] == 0 || middle[1] == 0 ? 0 : (middle[0] / middle[1] - ends[0] / ends[1]) / (0.1 * f.d);
            return new double[] {1, darkRows / (0.3 * f.d), lift};
        }

        /** Glasses: {frame on the ring around the eyes, its darkness, tint of the lenses}. */
        int[] glasses() {
            double ring = 0;
            double dark = 0;
            double lens = 0;
            int nr = 0;
            int nl = 0;
            for (double[] e : new double[][] {f.re, f.le}) {
                int[] bx = p.box(e[0], e[1], 0.45 * f.d, 0.45 * f.d);
                for (int j = bx[1]; j < bx[3]; j++) {
                    for (int i = bx[0]; i < bx[2]; i++) {
                        int k = j * p.w + i;
                        double rr = Math.hypot(i - e[0], j - e[1]) / f.d;
                        if (rr >= 0.28 && rr <= 0.42) {
                            ring += notSkin(k) ? 1 : 0;
                            dark += p.y[k] < 0.5 * skin[3] ? 1 : 0;
                            nr++;
                        } else if (rr >= 0.14 && rr < 0.24) {
                            lens += p.y[k];
                            nl++;
                        }
                    }
                }
            }
            double tint = (skin[3] - lens / Math.max(1, nl)) / Math.max(1, skin[3]);
            return new int[] {pct(ring / Math.max(1, nr) * 2.5), pct(dark / Math.max(1, nr) * 4), pct(tint * 2)};
        }

        /** A hat: above the face, what is neither the background beside the head, nor dark hair, nor skin. */
        int hat() {
            int[] band = p.clip(f.b.x, f.b.y - f.b.height / 4, f.b.x + f.b.width, f.b.y);
            int[] side = p.clip(0, band[1], Math.max(1, f.b.x - f.b.width / 3), band[3]);
            double[] bg = p.mean(side[2] > side[0] && side[3] > side[1] ? side : p.clip(0, 0, p.w, 2));
            int n = 0;
            int all = 0;
            for (int j = band[1]; j < band[3]; j++) {
                for (int i = band[0]; i < band[2]; i++) {
                    int k = j * p.w + i;
                    n += p.dist(k, bg) > 50 && p.y[k] >= 70 && notSkin(k) ? 1 : 0;
                    all++;
                }
            }
            return all == 0 ? 0 : pct(n * 1.5 / all);
        }

        /** Make-up: how much more saturated the lips are than the skin. */
        int makeUp() {
            int[] bx = p.box(f.mouth[0], f.mouth[1], 0.35 * f.d, 0.15 * f.d);
            double sat = 0;
            int n = 0;
            for (int j = bx[1]; j < bx[3]; j++) {
                for (int i = bx[0]; i < bx[2]; i++) {
                    int k = j * p.w + i;
                    if (notSkin(k)) {
                        int mx = Math.max(p.r[k], Math.max(p.g[k], p.b[k]));
                        sat += (mx - Math.min(p.r[k], Math.min(p.g[k], p.b[k]))) / (double) Math.max(1, mx);
                        n++;
                    }
                }
            }
            double skinSat = (max3(skin) - min3(skin)) / Math.max(1, max3(skin));
            return n == 0 ? 0 : pct((sat / n - skinSat) * 2);
        }

        /** Male: a beard, the chin darker than the forehead. */
        int male() {
            double[] chin = p.mean(p.box(f.mouth[0], f.mouth[1] + 0.35 * f.d, 0.3 * f.d, 0.12 * f.d));
            return pct(0.25 + (skin[3] - chin[3]) / Math.max(1, skin[3]) * 2.5);
        }

        /** Gaze of one eye, in degrees: where its dark pupil sits in the eye. */
        double[] gaze(double[] e) {
            double[] c = pupil(e);
            if (c == null) {
                return new double[2];
            }
            return new double[] {Math.toDegrees(Math.asin(clamp((c[0] - e[0]) / (0.2 * f.d), -1, 1))),
                Math.toDegrees(Math.asin(clamp((c[1] - e[1]) / (0.2 * f.d), -1, 1)))};
        }

        /** Centre of the dark pixels of an eye, or null. */
        double[] pupil(double[] e) {
            int[] bx = p.box(e[0], e[1], 0.25 * f.d, 0.15 * f.d);
            double sx = 0;
            double sy = 0;
            int n = 0;
            for (int j = bx[1]; j < bx[3]; j++) {
                for (int i = bx[0]; i < bx[2]; i++) {
                    if (p.y[j * p.w + i] < 0.45 * skin[3]) {
                        sx += i;
                        sy += j;
                        n++;
                    }
                }
            }
            return n == 0 ? null : new double[] {sx / n, sy / n};
        }

        /** Openness of an eye: the height of what is not skin across its middle, to a fifth of the eyes' distance. */
        int openness(double[] e) {
            int[] bx = p.box(e[0], e[1], 0.1 * f.d, 0.2 * f.d);
            int rows = 0;
            for (int j = bx[1]; j < bx[3]; j++) {
                int n = 0;
                for (int i = bx[0]; i < bx[2]; i++) {
                    n += notSkin(j * p.w + i) ? 1 : 0;
                }
                rows += n >= 2 ? 1 : 0;
            }
            return pct(rows / (0.2 * f.d));
        }

        /** Redness of an eye: share of red pixels among those around the pupil that are not skin. */
        int redness(double[] e) {
            int[] bx = p.box(e[0], e[1], 0.15 * f.d, 0.12 * f.d);
            int red = 0;
            int n = 0;
            for (int j = bx[1]; j < bx[3]; j++) {
                for (int i = bx[0]; i < bx[2]; i++) {
                    int k = j * p.w + i;
                    if (notSkin(k) && p.y[k] < 200) {
                        n++;
                        red += p.r[k] > 100 && p.r[k] > 1.6 * p.g[k] && p.r[k] > 1.6 * p.b[k] ? 1 : 0;
                    }
                }
            }
            return n == 0 ? 0 : pct((double) red / n);
        }

        /** Occlusion of a part: what is not skin beyond what the part itself shows (expected share). */
        int occlusion(double[] c, double hw, double hh, double expected) {
            return pct((notSkin(p.box(c[0], c[1], hw * f.d, hh * f.d)) - expected) / (1 - expected));
        }

        /** A mask: the lower face, from the nose down, covered by what is not skin. */
        int mask() {
            double top = f.nose[1];
            double bottom = Math.max(f.mouth[1] + 0.4 * f.d, top + 1);
            int[] bx = p.clip((int) (f.re[0] - 0.1 * f.d), (int) top, (int) (f.le[0] + 0.1 * f.d), (int) bottom);
            return pct((notSkin(bx) - 0.2) / 0.6);
        }

        /** Head size against the picture (percent), eyes' place (percent of width and height), eyes' distance (px). */
        Object geometry() {
            double[] m = f.mid();
            return new Object() {
                public int headImageHeightRatio = (int) Math.round(100.0 * f.b.height / p.h);
                public int headImageWidthRatio = (int) Math.round(100.0 * f.b.width / p.w);
                public int horizontalPosition = (int) Math.round(100 * m[0] / p.w);
                public int verticalPosition = (int) Math.round(100 * m[1] / p.h);
                public int resolution = (int) Math.round(f.d);
            };
        }

        /** Sharpness of a box: its mean absolute Laplacian. */
        int sharpness(int[] bx) {
            return pct(p.laplacian(bx) / 12);
        }

        Object photographic(int overSensibility, int underSensibility) {
            int[] fb = faceBox();
            double[] m = f.mid();
            int mx = (int) Math.round(m[0]);
            double l = p.mean(p.clip(fb[0], fb[1], mx, fb[3]))[3];
            double r = p.mean(p.clip(mx, fb[1], fb[2], fb[3]))[3];
            int[] hist = new int[256];
            int n = 0;
            int over = 0;
            int under = 0;
            double runs = 0;
            double runSum = 0;
            for (int j = fb[1]; j < fb[3]; j++) {
                int run = 1;
                for (int i = fb[0]; i < fb[2]; i++) {
                    int k = j * p.w + i;
                    hist[p.y[k]]++;
                    n++;
                    over += p.y[k] >= 245 ? 1 : 0;
                    under += p.y[k] <= 25 ? 1 : 0;
                    if (i + 1 < fb[2] && p.y[k + 1] == p.y[k]) {
                        run++;
                    } else {
                        runSum += run;
                        runs++;
                        run = 1;
                    }
                }
            }
            int lo = percentile(hist, n, 0.02);
            int hi = percentile(hist, n, 0.98);
            int flash = 0;
            int around = 0;
            for (double[] e : new double[][] {f.re, f.le}) {
                int[] bx = p.box(e[0], e[1], 0.45 * f.d, 0.45 * f.d);
                for (int j = bx[1]; j < bx[3]; j++) {
                    for (int i = bx[0]; i < bx[2]; i++) {
                        if (Math.hypot(i - e[0], j - e[1]) > 0.25 * f.d) {
                            flash += p.y[j * p.w + i] >= 250 ? 1 : 0;
                            around++;
                        }
                    }
                }
            }
            double sat = (max3(skin) - min3(skin)) / Math.max(1, max3(skin));
            double hue = Math.toDegrees(Math.atan2(Math.sqrt(3) * (skin[1] - skin[2]), 2 * skin[0] - skin[1] - skin[2]));
            double hueOff = Math.max(0, Math.max(5 - hue, hue - 50));
            double satOff = Math.max(0, Math.max(0.1 - sat, sat - 0.7));
            double pixel = runSum / Math.max(1, runs);
            int sharp = sharpness(fb);
            double overShare = over * 4.0 / Math.max(1, n) * overSensibility / 50;
            double underShare = under * 4.0 / Math.max(1, n) * underSensibility / 50;
            double flashShare = flash * 5.0 / Math.max(1, around);
            return new Object() {
                public int equalBrightness = pct(1 - 2 * Math.abs(l - r) / Math.max(1, Math.max(l, r)));
                public int faceDynamicRange = pct((hi - lo) / 255.0);
                public int flashReflection = pct(1 - flashShare);
                public int naturalSkinColor = pct(1 - hueOff / 30 - satOff * 2);
                public int overExposure = pct(1 - overShare);
                public int pixelation = pct(1 - (pixel - 1) / 7);
                public int sharpness = sharp;
                public int underExposure = pct(1 - underShare);
            };
        }

        static int percentile(int[] hist, int n, double q) {
            int s = 0;
            for (int v = 0; v < 256; v++) {
                s += hist[v];
                if (s > q * n) {
                    return v;
                }
            }
            return 255;
        }

        /** Uniformity of the background above and beside the head: {colour, structure}. */
        int[] background() {
            int[] fb = {f.b.x, f.b.y, f.b.x + f.b.width, f.b.y + f.b.height};
            int x0 = fb[0] - (int) (0.4 * f.b.width);
            int x1 = fb[2] + (int) (0.4 * f.b.width);
            int top = fb[1] - (int) (0.3 * f.b.height);
            double[] s = new double[6];
            double grad = 0;
            int n = 0;
            for (int j = 0; j < Math.min(p.h - 1, fb[3]); j++) {
                for (int i = 0; i < p.w - 1; i++) {
                    if (j >= top && i >= x0 && i < x1) {
                        continue;
                    }
                    int k = j * p.w + i;
                    s[0] += p.r[k];
                    s[1] += p.g[k];
                    s[2] += p.b[k];
                    s[3] += sq(p.r[k]);
                    s[4] += sq(p.g[k]);
                    s[5] += sq(p.b[k]);
                    grad += Math.abs(p.y[k + 1] - p.y[k]) + Math.abs(p.y[k + p.w] - p.y[k]);
                    n++;
                }
            }
            if (n == 0) {
                return new int[2];
            }
            double sd = 0;
            for (int c = 0; c < 3; c++) {
                sd += Math.sqrt(Math.max(0, s[c + 3] / n - sq(s[c] / n))) / 3;
            }
            return new int[] {pct(1 - sd / 50), pct(1 - grad / n / 20)};
        }

        /**
         * Landmarks found in the picture: the dark centres of the eyes in the upper half of the box, the
         * mouth's middle below, the nose's between the eyes, a fifth to four fifths of the way down to the mouth; the
         * face's own places (the nose 0.53 of the way) where nothing is found.
         */
        List<double[]> landmarks() {
            Rectangle b = f.b;
            double[] re = dark(p.clip(b.x, b.y + b.height / 5, b.x + b.width / 2, b.y + b.height * 11 / 20), f.re);
            double[] le = dark(p.clip(b.x + b.width / 2, b.y + b.height / 5, b.x + b.width, b.y + b.height * 11 / 20), f.le);
            double[] mo = dark(p.clip(b.x + b.width / 4, b.y + b.height * 13 / 20, b.x + b.width * 3 / 4,
                    b.y + b.height * 19 / 20), f.mouth);
            double ey = (le[1] + re[1]) / 2;
            double[] no = dark(p.clip((int) re[0], (int) (ey + 0.2 * (mo[1] - ey)), (int) le[0], (int) (ey + 0.8 * (mo[1] - ey))),
                    new double[] {(le[0] + re[0]) / 2 + ((mo[0] - (le[0] + re[0]) / 2) * 0.53), ey + (mo[1] - ey) * 0.53});
            return List.of(re, le, no, mo);
        }

        /** Centre of the pixels of a box that are not skin and darker than it, or the fallback. */
        double[] dark(int[] bx, double[] fallback) {
            double sx = 0;
            double sy = 0;
            int n = 0;
            for (int j = bx[1]; j < bx[3]; j++) {
                for (int i = bx[0]; i < bx[2]; i++) {
                    int k = j * p.w + i;
                    if (notSkin(k) && p.y[k] < skin[3]) {
                        sx += i;
                        sy += j;
                        n++;
                    }
                }
            }
            return n == 0 ? fallback : new double[] {sx / n, sy / n};
        }

        /** Spread of the skin's shading over a 4 x 4 grid of the face box (gray levels): a flat picture has none. */
        double shading() {
            double[] cells = new double[16];
            int used = 0;
            double sum = 0;
            for (int c = 0; c < 16; c++) {
                int[] bx = p.clip(f.b.x + f.b.width * (c % 4) / 4, f.b.y + f.b.height * (c / 4) / 4,
                        f.b.x + f.b.width * (c % 4 + 1) / 4, f.b.y + f.b.height * (c / 4 + 1) / 4);
                double s = 0;
                int n = 0;
                for (int j = bx[1]; j < bx[3]; j++) {
                    for (int i = bx[0]; i < bx[2]; i++) {
                        int k = j * p.w + i;
                        double[] rgb = {p.r[k], p.g[k], p.b[k]};
                        // skin-like in hue, whatever its light
                        if (p.r[k] > p.g[k] && p.g[k] >= p.b[k] && p.r[k] > 40 && (max3(rgb) - min3(rgb)) > 15) {
                            s += p.y[k];
                            n++;
                        }
                    }
                }
                if (n > 10) {
                    cells[used++] = s / n;
                    sum += s / n;
                }
            }
            if (used < 2) {
                return 0;
            }
            double mean = sum / used;
            double v = 0;
            for (int c = 0; c < used; c++) {
                v += sq(cells[c] - mean);
            }
            return Math.sqrt(v / used);
        }

        /**
         * A support around the face (card, screen, print): straight edges across the rows above and below it
         * and the columns beside it. {score, kind}: the score is the mean straightness of the best edge of each
         * side; the kind is ID_CARD (1) for a card's proportions, SCREEN (2) for a dark rim outside the edges, else PRINT (3).
         */
        int[] attackSupport() {
            Rectangle b = f.b;
            int sx0 = Math.max(1, b.x - b.width / 4);
            int sx1 = Math.min(p.w - 1, b.x + b.width * 5 / 4);
            int sy0 = Math.max(1, b.y - b.height / 4);
            int sy1 = Math.min(p.h - 1, b.y + b.height * 5 / 4);
            double[] top = edge(true, b.y - b.height / 10, 1, sx0, sx1);
            double[] bottom = edge(true, b.y + b.height * 11 / 10, p.h - 2, sx0, sx1);
            double[] left = edge(false, b.x - b.width / 10, 1, sy0, sy1);
            double[] right = edge(false, b.x + b.width * 11 / 10, p.w - 2, sy0, sy1);
            double score = (top[0] + bottom[0] + left[0] + right[0]) / 4;
            double fx0 = left[0] > 0.6 ? left[1] : 0;
            double fx1 = right[0] > 0.6 ? right[1] : p.w;
            double fy0 = top[0] > 0.6 ? top[1] : 0;
            double fy1 = bottom[0] > 0.6 ? bottom[1] : p.h;
            double aspect = (fx1 - fx0) / Math.max(1, fy1 - fy0);
            aspect = Math.max(aspect, 1 / Math.max(aspect, 1e-3));
            // the rim: eight pixels outside each edge found
            double rim = 0;
            int sides = 0;
            for (int[] bx : new int[][] {left[0] > 0.6 ? p.clip((int) fx0 - 8, sy0, (int) fx0, sy1) : null,
                right[0] > 0.6 ? p.clip((int) fx1 + 1, sy0, (int) fx1 + 9, sy1) : null,
                top[0] > 0.6 ? p.clip(sx0, (int) fy0 - 8, sx1, (int) fy0) : null,
                bottom[0] > 0.6 ? p.clip(sx0, (int) fy1 + 1, sx1, (int) fy1 + 9) : null}) {
                if (bx != null && bx[2] > bx[0] && bx[3] > bx[1]) {
                    rim += p.mean(bx)[3];
                    sides++;
                }
            }
            rim = sides == 0 ? 255 : rim / sides;
            int kind = aspect > 1.45 && aspect < 1.75 ? 1 : rim < 50 ? 2 : 3;
            return new int[] {pct(score), kind};
        }

        /** The straightest edge crossing the span, searched from 'from' to 'to': {share of the span it crosses, its place}. */
        double[] edge(boolean rows, int from, int to, int s0, int s1) {
            double best = 0;
            int at = from;
            int step = to >= from ? 1 : -1;
            int limit = rows ? p.h - 1 : p.w - 1;
            for (int t = from; t != to + step; t += step) {
                if (t < 1 || t >= limit || s1 <= s0) {
                    continue;
                }
                int n = 0;
                for (int s = s0; s < s1; s++) {
                    int k = rows ? p.at(s, t) : p.at(t, s);
                    int o = rows ? p.w : 1;
                    n += Math.abs(p.y[k + o] - p.y[k - o]) > 30 ? 1 : 0;
                }
                double share = (double) n / (s1 - s0);
                if (share > best) {
                    best = share;
                    at = t;
                }
            }
            return new double[] {best, at};
        }
    }
}
