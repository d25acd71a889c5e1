/*
 * Draws a synthetic face with Java2D, passes it through FaceAnalyser and checks each analysis
 * against what was drawn. picture() paints the background, skin oval and eyes, lets each mark draw
 * on top with the shared Graphics2D, then adds seeded noise. image() turns the result into a
 * library Image through a PNG round trip. face() supplies a box and four landmarks that match the
 * drawing, so every analyser call gets consistent geometry without running a detector. fails()
 * checks that a call raises FaceException with a given error code.
 */
package eu.id3.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import org.junit.Test;

/** A face drawn on a plain background (box 70,70 100x130; eyes 40 px apart at y 122; mouth at y 171). */
public class FaceAnalyserTest {

    /**
     * A straight 30 px mouth from x 105 to 135 on y 171, centred under the eyes' midpoint x 120.
     * It is drawn with the 3 px stroke that picture() sets before the marks run.
     */
    static final Consumer<Graphics2D> NEUTRAL = g -> line(g, new Color(150, 50, 60), 105, 171, 135, 171);
    /**
     * The lower half of a 30 by 15 ellipse: the arc starts at 9 o'clock and sweeps 180 degrees
     * through 6 o'clock. The corners therefore sit at y 164.5 and the bottom at y 172, about 7 px
     * of lift. It sets no colour, so it uses the mouth red that picture() sets before the marks.
     */
    static final Consumer<Graphics2D> SMILE = g -> g.drawArc(105, 157, 30, 15, 180, 180);

    /** The face with its marks (a mouth, ...) drawn over it, then a little noise, as a camera gives. */
    @SafeVarargs
    static BufferedImage picture(Consumer<Graphics2D>... marks) {
        BufferedImage bi = new BufferedImage(240, 300, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = bi.createGraphics();
        fill(g, new Color(200, 210, 225), 0, 0, 240, 300);
        oval(g, new Color(225, 175, 145), 70, 70, 100, 130);
        // Eye centres at x 100 and 140 on y 122: a 16 by 8 white with a 6 px pupil, matching the
        // first two default landmarks of face().
        for (int x : new int[] {100, 140}) {
            oval(g, Color.WHITE, x - 8, 118, 16, 8);
            oval(g, new Color(40, 30, 30), x - 3, 119, 6, 6);
        }
        // Marks that draw without setting their own colour and stroke, as SMILE does, inherit
        // these.
        g.setColor(new Color(150, 50, 60));
        g.setStroke(new BasicStroke(3));
        for (Consumer<Graphics2D> m : marks) {
            m.accept(g);
        }
        // Noise is added last, so the marks are disturbed the same way as the face itself.
        return noisy(bi, 6);
    }

    /** A picture of the same size whose pixel (x, y) is f(x, y), in RGB. */
    static BufferedImage map(BufferedImage src, java.util.function.IntBinaryOperator f) {
        // The result is always 3-byte BGR whatever the source type; src only gives the size.
        BufferedImage bi = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
        // One flat index walks all pixels row by row: x is i modulo width and y is i divided by
        // width. With width 240, i = 481 gives (1, 2).
        for (int i = 0; i < bi.getWidth() * bi.getHeight(); i++) {
            bi.setRGB(i % bi.getWidth(), i / bi.getWidth(), f.applyAsInt(i % bi.getWidth(), i / bi.getWidth()));
        }
        return bi;
    }

    static BufferedImage gray(BufferedImage src) {
        BufferedImage g = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        // Java2D converts the colour to 8-bit gray while drawing into the gray raster. image()
        // then sees TYPE_BYTE_GRAY and picks GRAYSCALE_8_BITS.
        g.getGraphics().drawImage(src, 0, 0, null);
        return g;
    }

    static BufferedImage noisy(BufferedImage bi, int amount) {
        // The fixed seed makes every call draw the same offsets, so two pictures differ only by
        // their marks and the checks repeat exactly.
        Random r = new Random(7);
        // Covers exactly 240 by 300 pixels, the size that picture() builds.
        for (int i = 0; i < 240 * 300; i++) {
            int c = bi.getRGB(i % 240, i / 240);
            int n = 0;
            // For the blue, green and red bytes (shifts 0, 8 and 16), adds a uniform offset in
            // [-amount, amount] and clamps the result to 0..255. With amount 6, a channel of 200
            // becomes 194..206. Alpha stays zero, which the opaque BGR raster ignores.
            for (int s = 0; s < 24; s += 8) {
                n |= Math.max(0, Math.min(255, (c >> s & 255) + r.nextInt(2 * amount + 1) - amount)) << s;
            }
            bi.setRGB(i % 240, i / 240, n);
        }
        return bi;
    }

    static void oval(Graphics2D g, Color c, int x, int y, int w, int h) {
        g.setColor(c);
        g.fillOval(x, y, w, h);
    }

    static void fill(Graphics2D g, Color c, int x, int y, int w, int h) {
        g.setColor(c);
        g.fillRect(x, y, w, h);
    }

    static void line(Graphics2D g, Color c, int x0, int y0, int x1, int y1) {
        g.setColor(c);
        g.drawLine(x0, y0, x1, y1);
    }

    static Image image(BufferedImage bi) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(bi, "png", out);
        // The PNG round trip hands the pixels to the library's decoder. The target format follows
        // the Java type: gray rasters get GRAYSCALE_8_BITS and all others get BGR_24_BITS.
        return Image.fromBuffer(out.toByteArray(), bi.getType() == BufferedImage.TYPE_BYTE_GRAY
                ? PixelFormat.GRAYSCALE_8_BITS : PixelFormat.BGR_24_BITS);
    }

    static PointList points(int... xy) {
        PointList l = new PointList();
        // Reads x, y pairs; an odd count throws ArrayIndexOutOfBoundsException at the last x.
        for (int i = 0; i < xy.length; i += 2) {
            l.add(new Point(xy[i], xy[i + 1]));
        }
        return l;
    }

    /** A face as a caller sets it: the box and the landmarks (right eye, left eye, nose, mouth). */
    static DetectedFace face(int... xy) {
        DetectedFace f = new DetectedFace();
        f.setBounds(new Rectangle(70, 70, 100, 130));
        // With no arguments, the landmarks follow the drawing: eyes at (100, 122) and (140, 122),
        // nose at (120, 148), mouth at (120, 171). All are symmetric about the box centre x 120.
        f.setLandmarks(points(xy.length > 0 ? xy : new int[] {100, 122, 140, 122, 120, 148, 120, 171}));
        return f;
    }

    static void fails(FaceError e, Runnable r) {
        // fail() throws AssertionError, not FaceException, so a call that returns normally still
        // fails the test instead of being caught here.
        try {
            r.run();
            fail("expected " + e);
        } catch (FaceException x) {
            assertEquals(e.getValue(), x.getErrorCode());
        }
    }

    @Test
    public void analysesADrawnFace() throws Exception {
        try (FaceAnalyser an = new FaceAnalyser()) {
            Image img = image(picture(NEUTRAL));
            DetectedFace face = face();
            PointList lm = an.computeLandmarks(img, face);
            assertEquals(4, lm.getCount());
            // Landmarks found again on the picture must land within 2 px of the drawn right eye
            // and the mouth line.
            assertTrue(Math.abs(lm.get(0).x - 100) <= 2 && Math.abs(lm.get(0).y - 122) <= 2 && Math.abs(lm.get(3).y - 171) <= 2);
            assertEquals(FaceExpression.NEUTRALITY, an.computeExpression(img, face));
            FaceAttributes at = an.computeAttributes(img, face);
            assertTrue(at.smile < 30 && at.mouthOpen < 30 && at.glasses < 30 && at.hat < 30);
            assertTrue(an.computeAge(img, face) > 0);
            FaceOcclusionScores occ = an.detectOcclusions(img, face);
            assertTrue(occ.leftEyeOcclusionScore + occ.rightEyeOcclusionScore + occ.noseOcclusionScore + occ.mouthOcclusionScore < 40);
            assertTrue(an.detectFaceMask(img, face) < 20);
            // The figures are compared through equals, so any change in a single value fails here.
            assertEquals(new GeometricAttributes(43, 42, 50, 40, 41), an.computeGeometricAttributes(img, face, lm));
            BackgroundUniformity bu = an.computeBackgroundUniformity(img, face);
            assertTrue(bu.colorUniformity > 80 && bu.structureUniformity > 50);
            PhotographicAttributes ph = an.computePhotographicAttributes(img, face, lm);
            assertTrue(ph.equalBrightness > 90 && ph.naturalSkinColor > 90 && ph.overExposure > 80 && ph.pixelation > 80);
            assertTrue(an.computeNoise(img) > 0);
            assertFalse(an.checkColorizedImage(img));
            // The landmarks mirror about x 120, so the yaw comes out within 0.1 of zero.
            assertEquals(0, an.computePoseWithLandmarks(face, lm).yaw, 0.1);
        }
    }

    @Test
    public void mouthGivesExpressionAndAttributes() throws Exception {
        try (FaceAnalyser an = new FaceAnalyser()) {
            DetectedFace face = face();
            Image smile = image(picture(SMILE));
            // A dark 20 by 16 opening centred on (120, 171) stands in for the mouth line.
            Image open = image(picture(g -> oval(g, new Color(40, 20, 20), 110, 163, 20, 16)));
            assertEquals(FaceExpression.HAPPINESS, an.computeExpression(smile, face));
            assertEquals(FaceExpression.SURPRISE, an.computeExpression(open, face));
            assertTrue(an.computeAttributes(smile, face).smile > 70 && an.computeAttributes(open, face).mouthOpen > 70);
            // corners a third as high: happy only for a more sensible analyser
            Image slight = image(picture(g -> g.drawArc(105, 166, 30, 5, 180, 180)));
            assertEquals(FaceExpression.NEUTRALITY, an.computeExpression(slight, face));
            an.setExpressionSensibility(90);
            assertEquals(FaceExpression.HAPPINESS, an.computeExpression(slight, face));
            fails(FaceError.INVALID_PARAMETER, () -> an.setExpressionSensibility(101));
            // With no mouth drawn at all, the expression is UNKNOWN rather than NEUTRALITY.
            assertEquals(FaceExpression.UNKNOWN, an.computeExpression(image(picture()), face));
        }
    }

    @Test
    public void eyesGiveGazeOpennessAndRedness() throws Exception {
        try (FaceAnalyser an = new FaceAnalyser()) {
            DetectedFace face = face();
            // Uses the default landmarks, so the eye positions stay where the eyes were first
            // drawn even though the pupils move.
            PointList lm = face.getLandmarks();
            // pupils to the picture's right, the subject's left eye (on the picture's right) red
            Image img = image(picture(NEUTRAL, g -> {
                // The new whites cover the original pupils. The new pupils sit at x 104 and 144, 4
                // px right of the eye centres, and the one at 144 is red.
                oval(g, Color.WHITE, 96, 118, 8, 8);
                oval(g, Color.WHITE, 136, 118, 8, 8);
                oval(g, new Color(40, 30, 30), 101, 119, 6, 6);
                oval(g, new Color(200, 30, 30), 141, 119, 6, 6);
            }));
            EyeGaze gaze = an.computeEyeGaze(img, face, lm);
            assertTrue(gaze.rightEyeXGaze > 20 && Math.abs(gaze.rightEyeYGaze) < 10);
            int[] red = an.computeEyeRedness(img, face, lm);
            // Index 0 is the eye at x 140 (the second landmark) and index 1 is the eye at x 100;
            // computeEyeOpenness below uses the same order.
            assertTrue(red[0] > 20 && red[1] == 0);
            Image shut = image(picture(NEUTRAL, g -> {
                // A skin oval covering x 90..110 and y 115..129 erases the eye at x 100, and a
                // dark line across y 122 stands for a closed lid.
                oval(g, new Color(225, 175, 145), 90, 115, 20, 14);
                line(g, new Color(60, 40, 40), 93, 122, 107, 122);
            }));
            int[] open = an.computeEyeOpenness(shut, face, lm);
            assertTrue(open[0] > 80 && open[1] < 40);
            // A single point lacks the second eye.
            fails(FaceError.INVALID_LANDMARKS, () -> an.computeEyeGaze(img, face, points(100, 122)));
        }
    }

    @Test
    public void coveringsAreFound() throws Exception {
        try (FaceAnalyser an = new FaceAnalyser()) {
            DetectedFace face = face();
            // A blue block over x 88..152 and y 142..190 covers the nose and mouth but stops 20 px
            // below the eye line at y 122.
            Image masked = image(picture(NEUTRAL, g -> fill(g, new Color(60, 90, 160), 88, 142, 64, 48)));
            assertTrue(an.detectFaceMask(masked, face) > 80);
            FaceOcclusionScores occ = an.detectOcclusions(masked, face);
            assertTrue(occ.mouthOcclusionScore > 80 && occ.leftEyeOcclusionScore < 20);
            Image glasses = image(picture(NEUTRAL, g -> {
                // Translucent (alpha 120) lenses are centred on each eye, then the rims are drawn
                // with the 3 px stroke that picture() leaves on g.
                oval(g, new Color(30, 30, 30, 120), 88, 110, 24, 24);
                oval(g, new Color(30, 30, 30, 120), 128, 110, 24, 24);
                g.setColor(new Color(20, 20, 20));
                g.drawOval(86, 108, 28, 28);
                g.drawOval(126, 108, 28, 28);
            }));
            GlassesAttributes ga = an.computeGlassesAttributes(glasses, face, face.getLandmarks());
            assertTrue(ga.frameOnEye > 70 && ga.heavyFrame > 70 && ga.tintedGlasses > 40);
            // A face without glasses must give a GlassesAttributes equal to a freshly built one.
            assertEquals(new GlassesAttributes(), an.computeGlassesAttributes(image(picture(NEUTRAL)), face, face.getLandmarks()));
            // A band over y 30..75 that reaches 5 px into the top of the face oval at y 70.
            Image hat = image(picture(NEUTRAL, g -> fill(g, new Color(170, 40, 40), 65, 30, 110, 45)));
            assertTrue(an.computeAttributes(hat, face).hat > 70);
        }
    }

    @Test
    public void poseComesFromTheLandmarks() {
        try (FaceAnalyser an = new FaceAnalyser()) {
            FacePose front = an.computePose(face());
            // With the default landmarks each angle is near zero, checked here through their sum.
            assertEquals(0, front.yaw + front.pitch + front.roll, 0.05);
            // The nose moves 12 px right of the eyes' midpoint, with the eyes 40 px apart.
            assertEquals(0.52, an.computePose(face(100, 122, 140, 122, 132, 148, 120, 171)).yaw, 0.03);
            // The eyes are 40 px apart horizontally and 8 px apart vertically: atan(8 / 40) ≈
            // 0.197 rad of roll.
            assertEquals(0.197, an.computePose(face(100, 118, 140, 126, 120, 148, 120, 171)).roll, 0.01);
            // A nose at y 160 lies 38/49 ≈ 0.78 of the way from the eyes to the mouth, instead of
            // 26/49 ≈ 0.53.
            assertTrue(an.computePose(face(100, 122, 140, 122, 120, 160, 120, 171)).pitch > 0.3);
            // no nose: yaw from where the eyes sit in the box
            assertTrue(an.computePoseWithLandmarks(face(), points(115, 122, 155, 122)).yaw > 0.3);
            // A face with no box and no landmarks is refused.
            fails(FaceError.INVALID_PARAMETER, () -> an.computePose(new DetectedFace()));
        }
    }

    @Test
    public void theNoseFoundInThePictureGivesThePitch() throws Exception {
        try (FaceAnalyser an = new FaceAnalyser(); FaceDetector detector = new FaceDetector()) {
            double[] pitch = new double[2];
            for (int k = 0; k < 2; k++) {
                // a nose at 0.53 of the way from the eyes to the mouth (frontal), then lower (bowed)
                int y = k == 0 ? 148 : 156;
                // An 8 by 6 nose oval centred on (120, y). At y 148 it sits 26/49 of the 49 px
                // from the eye line to the mouth; at y 156 it sits 34/49 ≈ 0.69.
                Image img = image(picture(NEUTRAL, g -> oval(g, new Color(150, 100, 80), 116, y - 3, 8, 6)));
                // The pitch from the detector's own landmarks must agree within 0.1 with the pitch
                // from landmarks the analyser finds again inside the known box.
                pitch[k] = an.computePose(detector.detectFaces(img).get(0)).pitch;
                assertEquals(pitch[k], an.computePoseWithLandmarks(face(), an.computeLandmarks(img, face())).pitch, 0.1);
            }
            assertEquals(0, pitch[0], 0.1);
            assertTrue(pitch[1] > 0.3);
        }
    }

    @Test
    public void photographicFiguresFollowThePixels() throws Exception {
        try (FaceAnalyser an = new FaceAnalyser()) {
            DetectedFace face = face();
            PointList lm = face.getLandmarks();
            BufferedImage base = picture(NEUTRAL);
            BufferedImage bright = map(base, (x, y) -> {
                Color c = new Color(base.getRGB(x, y));
                // Each channel is multiplied by 1.5 and clamped. The background (200, 210, 225)
                // saturates to white, and skin (225, 175, 145) becomes about (255, 255, 217).
                return new Color(Math.min(255, c.getRed() * 3 / 2), Math.min(255, c.getGreen() * 3 / 2), Math.min(255, c.getBlue() * 3 / 2)).getRGB();
            });
            int over = an.computePhotographicAttributes(image(bright), face, lm).overExposure;
            // A higher overExposure means better exposure here: the brightened copy must score
            // more than 30 below the original.
            assertTrue(over < an.computePhotographicAttributes(image(base), face, lm).overExposure - 30);
            // Sensibility 0 makes even the brightened copy score a full 100.
            an.setOverExposureSensibility(0);
            assertEquals(100, an.computePhotographicAttributes(image(bright), face, lm).overExposure);
            // Every pixel copies the top-left pixel of its 6 by 6 block; for example, (13, 20)
            // takes (12, 18).
            BufferedImage blocky = map(base, (x, y) -> base.getRGB(x / 6 * 6, y / 6 * 6));
            assertTrue(an.computePhotographicAttributes(image(blocky), face, lm).pixelation < 40);
            // Extra noise of ±30 on top of the ±6 already added by picture() must raise the
            // figure.
            assertTrue(an.computeNoise(image(noisy(picture(NEUTRAL), 30))) > an.computeNoise(image(base)));
        }
    }

    @Test
    public void backgroundColourAndSegmentation() throws Exception {
        try (FaceAnalyser an = new FaceAnalyser()) {
            BufferedImage bi = picture(NEUTRAL);
            Image img = image(bi);
            Image busy = image(picture(NEUTRAL, g -> {
                for (int i = 0; i < 12; i++) {
                    // Twelve 14 by 30 blocks of shifting colour fill the top 70 rows, above the
                    // face box at y 70.
                    fill(g, new Color(i * 20, 255 - i * 20, i * 7), i * 20, i % 3 * 20, 14, 30);
                }
            }));
            BackgroundUniformity bu = an.computeBackgroundUniformity(busy, face());
            assertTrue(bu.colorUniformity < 70 && bu.structureUniformity < 60);

            BufferedImage gray = gray(bi);
            BufferedImage sepia = map(bi, (x, y) -> {
                int v = gray.getRaster().getSample(x, y, 0);
                // Every pixel is tinted the same way from its gray value, in the ratio 1 : 0.8 :
                // 0.6.
                return new Color(v, v * 4 / 5, v * 3 / 5).getRGB();
            });
            assertFalse(an.checkColorizedImage(image(gray)));
            assertTrue(an.checkColorizedImage(image(sepia)));

            Image bg = an.segmentBackground(img);
            byte[] m = bg.getData();
            assertEquals(PixelFormat.GRAYSCALE_8_BITS, bg.getPixelFormat());
            // The mask is indexed row by row as y * 240 + x, and byte -1 is 255. The corner (5, 5)
            // is background; the face centre (120, 150) and the eye at (100, 122) are not.
            assertTrue(m[5 * 240 + 5] == -1 && m[150 * 240 + 120] == 0 && m[122 * 240 + 100] == 0);
            byte[] labels = an.segmentFace(img).getData();
            assertEquals(FaceSegmentationLabel.BACKGROUND.getValue(), labels[5 * 240 + 5]);
            assertEquals(FaceSegmentationLabel.SKIN.getValue(), labels[150 * 240 + 105]);

            Image cut = an.applyAlphaMask(img, bg);
            assertEquals(PixelFormat.BGRA, cut.getPixelFormat());
            byte[] bgra = cut.getData();
            // Four bytes per pixel with alpha last: the mask value becomes alpha, 255 at the
            // corner and 0 inside the face.
            assertTrue(bgra[(5 * 240 + 5) * 4 + 3] == -1 && bgra[(150 * 240 + 120) * 4 + 3] == 0);
            Image tiny = image(new BufferedImage(10, 10, BufferedImage.TYPE_BYTE_GRAY));
            // A 10 by 10 mask does not match the 240 by 300 picture.
            fails(FaceError.INVALID_IMAGE_SIZE, () -> an.applyAlphaMask(img, tiny));

            // a mask black on its left half: darkens the left, or the right when flipped; half scale spares the sides
            Image mask = image(gray(map(new BufferedImage(20, 20, 1), (x, y) -> x < 10 ? 0 : -1)));
            byte[] orig = img.getData();
            // Byte offsets of the blue channel at (10, 150) and (230, 150), near the left and
            // right edges.
            int left = (150 * 240 + 10) * 3;
            int right = (150 * 240 + 230) * 3;
            byte[] masked = an.applyMask(img, mask, 100, 100, 0).getData();
            assertTrue(masked[left] == 0 && masked[right] == orig[right]);
            byte[] flipped = an.applyMask(img, mask, 100, 100, 1).getData();
            assertTrue(flipped[left] == orig[left] && flipped[right] == 0);
            assertEquals(orig[left], an.applyMask(img, mask, 50, 50, 0).getData()[left]);
            // A zero first size argument is rejected.
            fails(FaceError.INVALID_PARAMETER, () -> an.applyMask(img, mask, 0, 100, 0));
        }
    }

    @Test
    public void resultsCompareAndHashByValue() {
        // One of each result type; none may equal null or a string, and each goes into a hash set.
        Object[] results = {new BackgroundUniformity(1, 2), new DetectedFaceAttackSupport(FaceAttackSupport.SCREEN, 3),
            new EyeGaze(0f, 1f, 2f, 3f), new ColorBasedPadResult(4, 5), new FaceOcclusionScores(6, 7, 8, 9)};
        Set<Object> seen = new HashSet<>();
        for (Object result : results) {
            assertFalse(result.equals(null));
            assertFalse(result.equals(""));
            seen.add(result);
        }
        // -0f and 0f have different bits under Float.floatToIntBits, yet the lookup must find the
        // 0f entry. So equals and hashCode have to treat the two alike.
        assertTrue(seen.contains(new EyeGaze(-0f, 1f, 2f, 3f)));
        assertTrue(seen.contains(new FaceOcclusionScores(6, 7, 8, 9)));
    }
}
