/*
 * Part of the stand-in for the native libraries (see NativeStub): portraits (PortraitProcessor, Portrait), with
 * FaceAnalysis. Written from the callers (the wrappers). createPortrait detects the face with FaceDetection's
 * detector, makes its template with FaceDetectionTemplates, and measures what the processor's enable flags ask with
 * FaceAnalysis; the checks set the portrait's quality attributes (1 met, 0 not) against the processor's thresholds
 * (scores 0-100, angles in degrees, head sizes and positions in percent of the picture, as
 * FaceAnalyser.computeGeometricAttributes gives them). A portrait keeps what was found in props named as its getters.
 */
package nativestub;

import eu.id3.face.BackgroundUniformity;
import eu.id3.face.EyeGaze;
import eu.id3.face.FacePose;
import eu.id3.face.GeometricAttributes;
import eu.id3.face.PhotographicAttributes;
import eu.id3.face.Point;
import eu.id3.face.PortraitQualityAttributes;
import eu.id3.face.Rectangle;
import java.util.List;

/**
 * Registers handlers under the "PortraitProcessor.n…" and "Portrait.n…" names, which read and
 * write props on the processor and portrait objects, after seeding the processor's default
 * settings. createPortrait must come first: the checks, expression, age and crop handlers read the
 * portrait's TrackedFace and Image and fail with OBJECT_DOES_NOT_EXIST without them. When several
 * faces are found, the one with the largest bounds area is kept. In live mode the processor keeps
 * the previous eye midpoint in "Last", and a shift of more than a tenth of the eye distance gives
 * MOVING_SUBJECT; a non-live call or nReset clears it.
 */
final class FaceAnalysisPortrait {

    /** PortraitStatus, SubjectPosition and PadStatus values. */
    static final int UPDATED = 1, NO_FACE_DETECTED = 2, INCORRECT_SUBJECT_POSITION = 3, MOVING_SUBJECT = 4;
    static final int CORRECT = 1, TOO_CLOSE = 2, TOO_FAR = 3, TOO_LEFT = 4, TOO_RIGHT = 5, TOO_HIGH = 6, TOO_LOW = 7;
    static final int BONAFIDE = 1, ATTACK = 2;

    private FaceAnalysisPortrait() {
    }

    static void install(Lib lib) {
        String pp = "PortraitProcessor";
        for (String k : ("BackgroundColorUniformityThreshold=60 BackgroundStructureUniformityThreshold=50 DynamicRangeThreshold=10 "
                + "EqualBrightnessThreshold=50 ExpressionSensibility=50 EyeOcclusionThreshold=50 EyeOpeningThreshold=50 "
                + "FaceDetectionModel=1005 FaceDetectionStrength=1 FaceDetectionThreshold=50 FaceEncodingModel=1104 "
                + "FaceMaskThreshold=50 GlassesThreshold=50 HatThreshold=50 MakeupThreshold=50 MaleThreshold=50 "
                + "MaximumEyeGazeX=20 MaximumEyeGazeY=20 MaximumHeadHeightRatio=90 MaximumHeadWidthRatio=80 "
                + "MaximumHorizontalPosition=60 MaximumIod=10000 MaximumTrackedFaceAge=30 MaximumVerticalPosition=60 "
                + "MinimumHeadHeightRatio=30 MinimumHeadWidthRatio=25 MinimumHorizontalPosition=40 MinimumIod=30 "
                + "MinimumTrackedFaceAge=1 MinimumVerticalPosition=30 MouthOcclusionThreshold=50 MouthOpenThreshold=50 "
                + "NaturalSkinColorThreshold=50 NoFlashReflectionThreshold=50 NoiseThreshold=50 NoseOcclusionThreshold=50 "
                + "OverExposureThreshold=50 PadAttackSupportThreshold=50 PixelationThreshold=50 RedEyeThreshold=50 "
                + "ResolutionThreshold=30 SharpnessThreshold=50 SmileThreshold=50 ThreadCount=1 TintedGlassThreshold=50 "
                + "TrackerMatchingThreshold=3000 TrackerNmsIouThreshold=40 UnderExposureThreshold=50").split(" ")) {
            String[] kv = k.split("=");
            lib.initially(pp, kv[0], Integer.parseInt(kv[1]));
        }
        for (String k : "MaximumPitchAngle=20 MaximumRollAngle=10 MaximumYawAngle=20 PortraitAspectRatio=0.75 PortraitEyePositionRatio=0.4 PortraitIodRatio=0.25 PortraitMargin=0"
                .split(" ")) {
            String[] kv = k.split("=");
            lib.initially(pp, kv[0], Float.parseFloat(kv[1]));
            lib.on(pp + ".nSet" + kv[0], a -> {
                Lib.check((Float) a[1] > 0 || kv[0].equals("PortraitMargin") && (Float) a[1] == 0);
                Lib.obj(a[0]).set(kv[0], a[1]);
                return 0;
            });
        }
        for (String k : ("AgeEstimation BackgroundUniformityComputation ExpressionDetection EyeGazeDetection EyeOpeningDetection "
                + "FaceMaskDetection GenderEstimation GlassesDetection HatDetection MakeupDetection MouthOpeningDetection "
                + "OcclusionDetection PhotographicQualityComputation PresentationAttackDetection RedEyeDetection SmileDetection")
                .split(" ")) {
            lib.initially(pp, "Enable" + k, true);
        }
        lib.on(pp + ".nSetFaceDetectionModel", a -> {
            Lib.check((Integer) a[1] >= 1001 && (Integer) a[1] <= 1006);
            Lib.obj(a[0]).set("FaceDetectionModel", a[1]);
            return 0;
        });
        lib.on(pp + ".nSetFaceEncodingModel", a -> {
            FaceDetectionTemplates.format((Integer) a[1]);
            Lib.obj(a[0]).set("FaceEncodingModel", a[1]);
            return 0;
        });

        lib.on(pp + ".nCreatePortrait", a -> {
            create(Lib.obj(a[0]), Lib.obj(a[1]), (Boolean) a[2], Lib.obj(a[3]));
            return 0;
        });
        lib.on(pp + ".nCheckGeometry", a -> {
            geometry(Lib.obj(a[0]), Lib.obj(a[1]));
            return 0;
        });
        lib.on(pp + ".nCheckPhotographicQuality", a -> {
            photographic(Lib.obj(a[0]), Lib.obj(a[1]));
            return 0;
        });
        lib.on(pp + ".nCheckBackgroundUniformity", a -> {
            Obj pr = Lib.obj(a[0]);
            Obj portrait = Lib.obj(a[1]);
            int[] u = view(portrait).background();
            portrait.set("BackgroundUniformity", new BackgroundUniformity(u[0], u[1]));
            quality(portrait).backgroundUniform = met(u[0] >= pr.i("BackgroundColorUniformityThreshold")
                    && u[1] >= pr.i("BackgroundStructureUniformityThreshold"));
            return 0;
        });
        lib.on(pp + ".nDetectExpression", a -> {
            Obj pr = Lib.obj(a[0]);
            Obj portrait = Lib.obj(a[1]);
            double[] m = view(portrait).mouth();
            int e = FaceAnalysis.expression(m, pr.i("ExpressionSensibility"));
            portrait.set("Expression", e).set("Smile", FaceAnalysis.pct(m[2])).set("MouthOpening", FaceAnalysis.pct(m[1]));
            quality(portrait).expressionNeutral = met(e == 5);
            return 0;
        });
        lib.on(pp + ".nEstimateAge", a -> {
            Obj portrait = Lib.obj(a[1]);
            portrait.set("Age", view(portrait).age());
            return 0;
        });
        lib.on(pp + ".nCropPortrait", a -> {
            Obj pr = Lib.obj(a[0]);
            crop(Lib.obj(a[1]), Lib.obj(a[2]), pr.f("PortraitAspectRatio"), pr.f("PortraitIodRatio"),
                    pr.f("PortraitEyePositionRatio"), pr.f("PortraitMargin"), 0);
            return 0;
        });
        // the ISO/ICAO token image: 3:4, eyes a quarter of the width apart, at 0.4 of the height, 240 x 320
        lib.on(pp + ".nCropIcaoPortrait", a -> {
            crop(Lib.obj(a[1]), Lib.obj(a[2]), 0.75f, 0.25f, 0.4f, 0, 240);
            return 0;
        });
        lib.on(pp + ".nRemoveBackground", a -> {
            int threshold = (Integer) a[3];
            int softness = (Integer) a[4];
            Lib.check(threshold >= 0 && softness >= 0);
            Obj img = Lib.obj(a[1]);
            FaceAnalysis.Px p = FaceAnalysis.Px.of(img);
            int c = (Integer) a[2];
            double[] bgc = p.borderColour();
            boolean[] bg = p.background(threshold);
            for (int k = 0; k < p.w * p.h; k++) {
                double d = p.dist(k, bgc);
                double wgt = bg[k] ? 1 : softness > 0 && d < threshold + softness && near(bg, p.w, p.h, k) ? (threshold + softness - d) / softness : 0;
                p.r[k] = (int) Math.round(p.r[k] * (1 - wgt) + (c >> 16 & 255) * wgt);
                p.g[k] = (int) Math.round(p.g[k] * (1 - wgt) + (c >> 8 & 255) * wgt);
                p.b[k] = (int) Math.round(p.b[k] * (1 - wgt) + (c & 255) * wgt);
                p.y[k] = (299 * p.r[k] + 587 * p.g[k] + 114 * p.b[k]) / 1000;
            }
            p.write(img, p.fmt);
            return 0;
        });
        lib.on(pp + ".nReset", a -> {
            Lib.obj(a[0]).props.remove("Last");
            return 0;
        });

        for (String k : new String[] {"Image", "FaceTemplate", "TrackedFace"}) {
            lib.on("Portrait.nGet" + k, a -> {
                Obj o = Lib.obj(a[0]).o(k);
                if (o == null) {
                    throw new Lib.Fail("OBJECT_DOES_NOT_EXIST");
                }
                Lib.obj(a[1]).assign(o);
                return 0;
            });
        }
        lib.on("Portrait.nClear", a -> {
            Lib.obj(a[0]).props.clear();
            return 0;
        });
    }

    static int met(boolean ok) {
        return ok ? 1 : 0;
    }

    /** A pixel of the subject next to the background. */
    static boolean near(boolean[] bg, int w, int h, int k) {
        int i = k % w;
        return i > 0 && bg[k - 1] || i < w - 1 && bg[k + 1] || k >= w && bg[k - w] || k + w < w * h && bg[k + w];
    }

    static <T> T as(Object src, T dst) {
        Obj.copyFields(src, dst);
        return dst;
    }

    /** The face of a portrait in its picture; a portrait without one cannot be checked. */
    static FaceAnalysis.View view(Obj portrait) {
        Obj face = portrait.o("TrackedFace");
        Obj img = portrait.o("Image");
        if (face == null || img == null) {
            throw new Lib.Fail("OBJECT_DOES_NOT_EXIST");
        }
        Obj lm = face.o("Landmarks");
        return new FaceAnalysis.View(FaceAnalysis.Px.of(img),
                new FaceAnalysis.Face((Rectangle) face.get("Bounds"), lm == null ? List.of() : lm.items));
    }

    static PortraitQualityAttributes quality(Obj portrait) {
        Object q = portrait.get("QualityAttributes");
        if (!(q instanceof PortraitQualityAttributes)) {
            q = new PortraitQualityAttributes();
            portrait.set("QualityAttributes", q);
        }
        return (PortraitQualityAttributes) q;
    }

    /** Detection, landmarks, template, and the figures the enable flags ask for. */
    static void create(Obj pr, Obj img, boolean live, Obj portrait) {
        portrait.props.clear();
        portrait.set("Image", img.copy());
        FaceDetection.Pixels pixels = FaceDetection.pixels(img);
        List<Obj> faces = FaceDetection.detect(pixels, pr.i("FaceDetectionThreshold"), pr.i("TrackerNmsIouThreshold"), "TrackedFace");
        Obj face = null;
        for (Obj f : faces) {
            Rectangle b = FaceDetection.bounds(f);
            if (face == null || b.width * b.height > FaceDetection.bounds(face).width * FaceDetection.bounds(face).height) {
                face = f;
            }
        }
        if (face == null) {
            portrait.set("Status", NO_FACE_DETECTED);
            return;
        }
        Rectangle b = FaceDetection.bounds(face);
        face.set("FaceTemplate", FaceDetectionTemplates.template(pixels, b, FaceDetectionTemplates.format(pr.i("FaceEncodingModel"))));
        face.set("PredictedBounds", Obj.copy(b));
        face.set("TrackingStatus", FaceDetection.CONFIRMED);
        portrait.set("TrackedFace", face.copy()).set("FaceId", face.i("Id")).set("Landmarks", face.o("Landmarks").copy())
                .set("FaceTemplate", face.o("FaceTemplate").copy()).set("QualityScore", FaceDetectionTemplates.quality(pixels, b));
        FaceAnalysis.View v = view(portrait);
        FaceAnalysis.Face f = v.f;
        FacePose pose = new FacePose();
        FaceAnalysis.pose(f, pose);
        double[] m = f.mid();
        portrait.set("Pose", pose).set("ImageCenter", new Point((int) Math.round(m[0]), (int) Math.round(m[1])))
                .set("ImageScale", 1f).set("ImageTranslation", new Point());
        if (pr.z("EnableAgeEstimation")) {
            portrait.set("Age", v.age());
        }
        if (pr.z("EnableGenderEstimation")) {
            portrait.set("GenderMale", v.male());
        }
        double[] mouth = v.mouth();
        if (pr.z("EnableSmileDetection")) {
            portrait.set("Smile", FaceAnalysis.pct(mouth[2]));
        }
        if (pr.z("EnableMouthOpeningDetection")) {
            portrait.set("MouthOpening", FaceAnalysis.pct(mouth[1]));
        }
        if (pr.z("EnableExpressionDetection")) {
            portrait.set("Expression", FaceAnalysis.expression(mouth, pr.i("ExpressionSensibility")));
        }
        if (pr.z("EnableEyeOpeningDetection")) {
            portrait.set("LeftEyeOpening", v.openness(f.le)).set("RightEyeOpening", v.openness(f.re));
        }
        if (pr.z("EnableEyeGazeDetection")) {
            double[] l = v.gaze(f.le);
            double[] r = v.gaze(f.re);
            portrait.set("EyeGaze", new EyeGaze((float) l[0], (float) l[1], (float) r[0], (float) r[1]));
        }
        if (pr.z("EnableOcclusionDetection")) {
            portrait.set("LeftEyeVisibility", 100 - v.occlusion(f.le, 0.25, 0.15, 0.45))
                    .set("RightEyeVisibility", 100 - v.occlusion(f.re, 0.25, 0.15, 0.45))
                    .set("NoseVisibility", 100 - v.occlusion(f.nose, 0.15, 0.15, 0.25))
                    .set("MouthVisibility", 100 - v.occlusion(f.mouth, 0.4, 0.2, 0.4));
        }
        int[] glasses = v.glasses();
        if (pr.z("EnableGlassesDetection")) {
            portrait.set("Glasses", Math.max(glasses[0], glasses[2]));
        }
        if (pr.z("EnableHatDetection")) {
            portrait.set("Hat", v.hat());
        }
        if (pr.z("EnableMakeupDetection")) {
            portrait.set("Makeup", v.makeUp());
        }
        if (pr.z("EnableFaceMaskDetection")) {
            portrait.set("FaceMask", v.mask());
        }
        if (pr.z("EnableBackgroundUniformityComputation")) {
            int[] u = v.background();
            portrait.set("BackgroundUniformity", new BackgroundUniformity(u[0], u[1]));
        }
        if (pr.z("EnablePhotographicQualityComputation")) {
            portrait.set("PhotographicAttributes", as(v.photographic(50, 50), new PhotographicAttributes()));
        }
        if (pr.z("EnablePresentationAttackDetection")) {
            portrait.set("PadStatus", v.attackSupport()[0] >= pr.i("PadAttackSupportThreshold") ? ATTACK : BONAFIDE);
        }
        portrait.set("GeometricAttributes", as(v.geometry(), new GeometricAttributes()));
        int status = UPDATED;
        int[] last = (int[]) pr.get("Last");
        if (live && last != null && Math.hypot(m[0] - last[0], m[1] - last[1]) > 0.1 * f.d) {
            status = MOVING_SUBJECT;
        }
        pr.set("Last", live ? new int[] {(int) Math.round(m[0]), (int) Math.round(m[1])} : null);
        portrait.set("SubjectPosition", position(pr, (GeometricAttributes) portrait.get("GeometricAttributes")));
        portrait.set("Status", status == UPDATED && portrait.i("SubjectPosition") != CORRECT ? INCORRECT_SUBJECT_POSITION : status);
    }

    /** Where the subject stands against the processor's head size and position ranges. */
    static int position(Obj pr, GeometricAttributes g) {
        if (g.headImageHeightRatio > pr.i("MaximumHeadHeightRatio") || g.headImageWidthRatio > pr.i("MaximumHeadWidthRatio")) {
            return TOO_CLOSE;
        }
        if (g.headImageHeightRatio < pr.i("MinimumHeadHeightRatio") || g.headImageWidthRatio < pr.i("MinimumHeadWidthRatio")) {
            return TOO_FAR;
        }
        return g.horizontalPosition < pr.i("MinimumHorizontalPosition") ? TOO_LEFT
                : g.horizontalPosition > pr.i("MaximumHorizontalPosition") ? TOO_RIGHT
                : g.verticalPosition < pr.i("MinimumVerticalPosition") ? TOO_HIGH
                : g.verticalPosition > pr.i("MaximumVerticalPosition") ? TOO_LOW : CORRECT;
    }

    static void geometry(Obj pr, Obj portrait) {
        FaceAnalysis.View v = view(portrait);
        GeometricAttributes g = as(v.geometry(), new GeometricAttributes());
        FacePose pose = new FacePose();
        FaceAnalysis.pose(v.f, pose);
        portrait.set("GeometricAttributes", g).set("Pose", pose);
        PortraitQualityAttributes q = quality(portrait);
        q.headHeightCorrect = met(g.headImageHeightRatio >= pr.i("MinimumHeadHeightRatio") && g.headImageHeightRatio <= pr.i("MaximumHeadHeightRatio"));
        q.headWidthCorrect = met(g.headImageWidthRatio >= pr.i("MinimumHeadWidthRatio") && g.headImageWidthRatio <= pr.i("MaximumHeadWidthRatio"));
        q.headHorizontalPositionCorrect = met(g.horizontalPosition >= pr.i("MinimumHorizontalPosition")
                && g.horizontalPosition <= pr.i("MaximumHorizontalPosition"));
        q.headVerticalPositionCorrect = met(g.verticalPosition >= pr.i("MinimumVerticalPosition") && g.verticalPosition <= pr.i("MaximumVerticalPosition"));
        q.imageResolutionCorrect = met(g.resolution >= Math.max(pr.i("MinimumIod"), pr.i("ResolutionThreshold")) && g.resolution <= pr.i("MaximumIod"));
        q.poseFrontal = met(Math.abs(Math.toDegrees(pose.yaw)) <= pr.f("MaximumYawAngle")
                && Math.abs(Math.toDegrees(pose.pitch)) <= pr.f("MaximumPitchAngle") && Math.abs(Math.toDegrees(pose.roll)) <= pr.f("MaximumRollAngle"));
        int position = position(pr, g);
        portrait.set("SubjectPosition", position);
        if (portrait.i("Status") == UPDATED || portrait.i("Status") == INCORRECT_SUBJECT_POSITION) {
            portrait.set("Status", position == CORRECT ? UPDATED : INCORRECT_SUBJECT_POSITION);
        }
    }

    static void photographic(Obj pr, Obj portrait) {
        FaceAnalysis.View v = view(portrait);
        FaceAnalysis.Face f = v.f;
        PhotographicAttributes ph = as(v.photographic(50, 50), new PhotographicAttributes());
        portrait.set("PhotographicAttributes", ph);
        PortraitQualityAttributes q = quality(portrait);
        q.imageSharp = met(ph.sharpness >= pr.i("SharpnessThreshold"));
        q.noOverExposure = met(ph.overExposure >= pr.i("OverExposureThreshold"));
        q.noUnderExposure = met(ph.underExposure >= pr.i("UnderExposureThreshold"));
        q.brightnessBalanced = met(ph.equalBrightness >= pr.i("EqualBrightnessThreshold"));
        q.dynamicRange = met(ph.faceDynamicRange >= pr.i("DynamicRangeThreshold"));
        q.skinColorNatural = met(ph.naturalSkinColor >= pr.i("NaturalSkinColorThreshold"));
        q.noFlashReflection = met(ph.flashReflection >= pr.i("NoFlashReflectionThreshold"));
        q.noPixelation = met(ph.pixelation >= pr.i("PixelationThreshold"));
        q.noNoise = met(FaceAnalysis.pct(v.p.noise() / 10) <= pr.i("NoiseThreshold"));
        q.imageColoured = met(v.p.chromatic());
        q.noRedEye = met(Math.max(v.redness(f.le), v.redness(f.re)) < pr.i("RedEyeThreshold"));
        q.eyesOpen = met(Math.min(v.openness(f.le), v.openness(f.re)) >= pr.i("EyeOpeningThreshold"));
        double[] l = v.gaze(f.le);
        double[] r = v.gaze(f.re);
        q.lookStraight = met(Math.max(Math.abs(l[0]), Math.abs(r[0])) <= pr.i("MaximumEyeGazeX")
                && Math.max(Math.abs(l[1]), Math.abs(r[1])) <= pr.i("MaximumEyeGazeY"));
        int[] g = v.glasses();
        q.noGlasses = met(Math.max(g[0], g[1]) < pr.i("GlassesThreshold") && g[2] < pr.i("TintedGlassThreshold"));
        q.noHat = met(v.hat() < pr.i("HatThreshold"));
        double[] m = v.mouth();
        q.mouthClosed = met(FaceAnalysis.pct(m[1]) < pr.i("MouthOpenThreshold"));
        q.noSmile = met(FaceAnalysis.pct(m[2]) < pr.i("SmileThreshold"));
        q.leftEyeVisible = met(v.occlusion(f.le, 0.25, 0.15, 0.45) < pr.i("EyeOcclusionThreshold"));
        q.rightEyeVisible = met(v.occlusion(f.re, 0.25, 0.15, 0.45) < pr.i("EyeOcclusionThreshold"));
        q.noseVisible = met(v.occlusion(f.nose, 0.15, 0.15, 0.25) < pr.i("NoseOcclusionThreshold"));
        q.mouthVisible = met(v.occlusion(f.mouth, 0.4, 0.2, 0.4) < pr.i("MouthOcclusionThreshold"));
    }

    /**
     * The picture around the face in a portrait's proportions: width aspect times height, the eyes iodRatio of
     * the width apart, centred, at eyeRatio of the height from the top, grown by margin on each side; brought to
     * the given width when there is one. The part outside the picture is white.
     */
    static void crop(Obj portrait, Obj out, float aspect, float iodRatio, float eyeRatio, float margin, int width) {
        FaceAnalysis.View v = view(portrait);
        double[] m = v.f.mid();
        double w = v.f.d / iodRatio;
        double h = w / aspect;
        double x = m[0] - w / 2 - margin * w;
        double y = m[1] - eyeRatio * h - margin * h;
        w *= 1 + 2 * margin;
        h *= 1 + 2 * margin;
        Obj src = portrait.o("Image");
        Obj region = new Obj(src.type);
        ImageOps.region(src, (int) Math.round(x), (int) Math.round(y), (int) Math.round(w), (int) Math.round(h), 255, 255, 255, region);
        float scale = 1;
        if (width > 0) {
            scale = (float) (width / w);
            ImageOps.resize(region, width, (int) Math.round(width / aspect), out);
        } else {
            out.assign(region);
        }
        portrait.set("ImageScale", scale).set("ImageTranslation", new Point((int) Math.round(-x), (int) Math.round(-y)));
    }
}
