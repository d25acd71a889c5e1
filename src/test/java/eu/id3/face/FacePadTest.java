/*
 * Tests the presentation-attack checks of FacePad on the face drawn by FaceAnalyserTest and found
 * by FaceAnalyserTest.face. framed draws a rectangle over that picture to act as a card, print or
 * screen edge. The support test compares their outcomes, and scores a partial frame against a
 * threshold that it moves. The second test feeds the same face sharp, blurred, gray and shaded,
 * and compares the blur, colour and depth scores. Each test owns one FacePad in
 * try-with-resources, so settings such as thresholds carry over between calls within that test.
 */
package eu.id3.face;

import static eu.id3.face.FaceAnalyserTest.NEUTRAL;
import static eu.id3.face.FaceAnalyserTest.face;
import static eu.id3.face.FaceAnalyserTest.fails;
import static eu.id3.face.FaceAnalyserTest.image;
import static eu.id3.face.FaceAnalyserTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.Arrays;
import org.junit.Test;

/** On the face drawn by FaceAnalyserTest: held in a card, a print or a screen, blurred, gray or flat. */
public class FacePadTest {

    /**
     * Draws an unfilled rectangle on the NEUTRAL picture, with its top-left corner at (x, y), a
     * size of w by h and a line width of stroke, then wraps the result as an Image.
     */
    static Image framed(Color c, int stroke, int x, int y, int w, int h) throws Exception {
        return image(picture(NEUTRAL, g -> {
            g.setColor(c);
            g.setStroke(new BasicStroke(stroke));
            g.drawRect(x, y, w, h);
        }));
    }

    @Test
    public void findsTheSupportAroundAFace() throws Exception {
        try (FacePad pad = new FacePad()) {
            DetectedFace face = face();
            // The bare picture is the baseline: no support found and a score under 20.
            DetectedFaceAttackSupport live = pad.detectAttackSupport(image(picture(NEUTRAL)), face);
            assertEquals(FaceAttackSupport.NONE, live.attackSupport);
            assertTrue(live.score < 20);
            // a card's proportions (254 / 160); a broad dark rim
            assertEquals(FaceAttackSupport.ID_CARD, pad.detectAttackSupport(framed(Color.DARK_GRAY, 3, 40, 30, 160, 254), face).attackSupport);
            // A near-black rim 16 px wide around a 180 by 250 region must be read as a screen,
            // with a score above 80.
            DetectedFaceAttackSupport screen = pad.detectAttackSupport(framed(new Color(20, 20, 20), 16, 30, 30, 180, 250), face);
            assertEquals(FaceAttackSupport.SCREEN, screen.attackSupport);
            assertTrue(screen.score > 80);
            // only the top and bottom edges: half a score, an attack only under a threshold that low
            Image half = image(picture(NEUTRAL, g -> {
                g.setColor(Color.DARK_GRAY);
                g.fillRect(0, 30, 240, 3);
                g.fillRect(0, 280, 240, 3);
            }));
            // The two horizontal bars alone must score between 40 and 60.
            DetectedFaceAttackSupport s = pad.detectAttackSupport(half, face);
            assertTrue(s.score > 40 && s.score < 60);
            // With the threshold equal to the score, the support counts as an attack, reported
            // here as PRINT.
            pad.setAttackSupportDetectorConfidenceThreshold(s.score);
            assertEquals(FaceAttackSupport.PRINT, pad.detectAttackSupport(half, face).attackSupport);
            // One point above the score turns the result to NONE but keeps the score, which the
            // equality check on DetectedFaceAttackSupport confirms.
            pad.setAttackSupportDetectorConfidenceThreshold(s.score + 1);
            assertEquals(new DetectedFaceAttackSupport(FaceAttackSupport.NONE, s.score), pad.detectAttackSupport(half, face));
            // Negative thresholds are rejected.
            fails(FaceError.INVALID_PARAMETER, () -> pad.setAttackSupportDetectorConfidenceThreshold(-1));
        }
    }

    @Test
    public void scoresBlurColourAndDepth() throws Exception {
        try (FacePad pad = new FacePad()) {
            DetectedFace face = face();
            BufferedImage sharp = picture(NEUTRAL);
            float[] k = new float[25];
            Arrays.fill(k, 1 / 25f);
            // The 5 by 5 box filter averages each pixel with its 24 neighbours at weight 1/25
            // each, and EDGE_NO_OP leaves the 2-pixel border unchanged. The blurred face must
            // score more than 30 points above the sharp one.
            BufferedImage blurred = new ConvolveOp(new Kernel(5, 5, k), ConvolveOp.EDGE_NO_OP, null).filter(sharp, null);
            assertTrue(pad.computeBlurrinessScore(image(blurred), face) > pad.computeBlurrinessScore(image(sharp), face) + 30);

            Image img = image(sharp);
            ColorBasedPadResult colour = pad.computeColorBasedScore(img, face);
            ColorBasedPadResult print = pad.computeColorBasedScore(image(FaceAnalyserTest.gray(sharp)), face);
            // The colour picture must score low as an attack and its gray copy high, like a print,
            // and the colour result must carry a confidence above 50.
            assertTrue(colour.score < 20 && print.score > 80 && colour.confidence > 50);
            // With a minimum interocular distance of 60, the same face is too small for the colour
            // check.
            pad.setColorPadMinimumIod(60);
            fails(FaceError.IOD_TOO_SMALL, () -> pad.computeColorBasedScore(img, face));

            // a face lit from one side against the same face flat
            Image shaded = image(picture(NEUTRAL, g -> {
                g.setPaint(new GradientPaint(70, 0, new Color(250, 200, 170), 170, 0, new Color(150, 100, 75)));
                g.fillOval(70, 70, 100, 130);
            }));
            // The oval is filled with a horizontal gradient, light at x 70 and dark at x 170. This
            // shaded face must score more than 30 below the flat one.
            assertTrue(pad.computeDepthBasedScore(shaded, face) < pad.computeDepthBasedScore(img, face) - 30);
        }
    }
}
