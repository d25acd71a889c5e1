/*
 * Tests PortraitProcessor on the 240 by 300 face picture drawn by FaceAnalyserTest, which is
 * placed, recoloured or grayed to get particular outcomes. createPortrait fills a Portrait with
 * detection, position, status and measures. The check methods then set the Portrait's quality
 * attributes, and the crop and background calls work from the Portrait. Each test owns one
 * processor in try-with-resources, so settings such as the minimum horizontal position carry
 * across its calls, and so does live-frame history until reset.
 */
package eu.id3.face;

import static eu.id3.face.FaceAnalyserTest.NEUTRAL;
import static eu.id3.face.FaceAnalyserTest.SMILE;
import static eu.id3.face.FaceAnalyserTest.fails;
import static eu.id3.face.FaceAnalyserTest.image;
import static eu.id3.face.FaceAnalyserTest.map;
import static eu.id3.face.FaceAnalyserTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import org.junit.Test;

/** On the face drawn by FaceAnalyserTest, found by the detector. */
public class PortraitProcessorTest {

    /** The face picture placed at (x, y) on a plain canvas of its background. */
    static Image placed(int w, int h, int x, int y, BufferedImage face) throws Exception {
        // The canvas is 3-byte BGR, filled with one light blue-gray. Drawing at a negative x cuts
        // the face off at the left edge, and pixels outside the face keep the fill colour.
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = bi.createGraphics();
        g.setColor(new Color(200, 210, 225));
        g.fillRect(0, 0, w, h);
        g.drawImage(face, x, y, null);
        return image(bi);
    }

    @Test
    public void createsChecksAndCropsAPortrait() throws Exception {
        try (PortraitProcessor pp = new PortraitProcessor()) {
            // false marks a still image, in contrast to the live frames further down that pass
            // true.
            Portrait p = pp.createPortrait(image(picture(NEUTRAL)), false);
            assertEquals(PortraitStatus.UPDATED, p.getStatus());
            assertEquals(SubjectPosition.CORRECT, p.getSubjectPosition());
            assertEquals(PadStatus.BONAFIDE, p.getPadStatus());
            assertEquals(FaceExpression.NEUTRALITY, p.getExpression());
            assertEquals(4, p.getLandmarks().getCount());
            assertNotNull(p.getFaceTemplate());
            assertTrue(p.getAge() > 0 && p.getLeftEyeOpening() > 80 && p.getMouthVisibility() > 80 && p.getHat() < 30);
            assertTrue(Math.abs(p.getPose().yaw) < 0.1 && p.getBackgroundUniformity().colorUniformity > 80);
            // Each check writes its own group of quality attributes, with a pass stored as 1.
            // ANDing a group gives 1 only when every flag in it is 1.
            pp.checkGeometry(p);
            pp.checkPhotographicQuality(p);
            pp.checkBackgroundUniformity(p);
            PortraitQualityAttributes q = p.getQualityAttributes();
            assertEquals(1, q.headHeightCorrect & q.headHorizontalPositionCorrect & q.imageResolutionCorrect & q.poseFrontal);
            assertEquals(1, q.imageColoured & q.eyesOpen & q.noHat & q.noGlasses & q.mouthClosed & q.noSmile & q.mouthVisible);
            assertEquals(1, q.backgroundUniform & q.imageSharp & q.noOverExposure & q.noPixelation);

            // The plain crop scales with resolution: 4 times it in width and 16/3 times it in
            // height, within 2 and 3 px. So a resolution of 40 gives 160 by about 213.
            int iod = p.getGeometricAttributes().resolution;
            Image crop = pp.cropPortrait(p);
            assertEquals(iod * 4, crop.getWidth(), 2);
            assertEquals(iod * 16 / 3, crop.getHeight(), 3);
            // The ICAO crop is a fixed 240 by 320 whatever the resolution.
            Image icao = pp.cropIcaoPortrait(p);
            assertEquals(240, icao.getWidth());
            assertEquals(320, icao.getHeight());

            // The clone keeps its own values. Clearing p empties its image, template and status,
            // so a geometry check on it fails with OBJECT_DOES_NOT_EXIST, yet copy still has its
            // age.
            Portrait copy = p.clone();
            p.clear();
            assertNull(p.getImage());
            assertNull(p.getFaceTemplate());
            assertEquals(PortraitStatus.UNDEFINED, p.getStatus());
            fails(FaceError.OBJECT_DOES_NOT_EXIST, () -> pp.checkGeometry(p));
            assertTrue(copy.getAge() > 0);
        }
    }

    @Test
    public void geometryFollowsThePlaceAndThresholds() throws Exception {
        try (PortraitProcessor pp = new PortraitProcessor()) {
            BufferedImage face = picture(NEUTRAL);
            // Shifted 45 px left on a canvas the same size as the picture, the head sits too far
            // left, and the status reports the position.
            Portrait left = pp.createPortrait(placed(240, 300, -45, 0, face), false);
            assertEquals(SubjectPosition.TOO_LEFT, left.getSubjectPosition());
            assertEquals(PortraitStatus.INCORRECT_SUBJECT_POSITION, left.getStatus());
            pp.checkGeometry(left);
            assertEquals(0, left.getQualityAttributes().headHorizontalPositionCorrect);
            // With a minimum horizontal position of 20, rechecking the same portrait passes and
            // its status becomes UPDATED.
            pp.setMinimumHorizontalPosition(20);
            pp.checkGeometry(left);
            assertEquals(1, left.getQualityAttributes().headHorizontalPositionCorrect);
            assertEquals(PortraitStatus.UPDATED, left.getStatus());
            // The face at full size on a canvas twice as wide and twice as high reads as TOO_FAR.
            assertEquals(SubjectPosition.TOO_FAR, pp.createPortrait(placed(480, 600, 120, 150, face), false).getSubjectPosition());

            // live frames: a subject that moves, until the processor is reset
            pp.createPortrait(image(face), true);
            assertEquals(PortraitStatus.MOVING_SUBJECT, pp.createPortrait(placed(240, 300, -20, 0, face), true).getStatus());
            pp.reset();
            assertEquals(PortraitStatus.UPDATED, pp.createPortrait(image(face), true).getStatus());

            // Drawing a 1 by 1 blank image leaves nothing but background, so no face is found.
            assertEquals(PortraitStatus.NO_FACE_DETECTED, pp.createPortrait(placed(240, 300, 0, 0, new BufferedImage(1, 1, 1)), false).getStatus());
        }
    }

    @Test
    public void grayPicturesAreReadAsStored() throws Exception {
        // the face's red channel stretched into 8-bit gray: background 145, skin 195
        BufferedImage face = picture(NEUTRAL);
        BufferedImage gray = new BufferedImage(240, 300, BufferedImage.TYPE_BYTE_GRAY);
        for (int i = 0; i < 240 * 300; i++) {
            // Each red value r becomes 255 - 2(255 - r), with 0 as the floor, so red 200 becomes
            // 145 and red 225 becomes 195. The index i walks through rows 240 pixels wide.
            gray.getRaster().setSample(i % 240, i / 240, 0, Math.max(0, 255 - 2 * (255 - (face.getRGB(i % 240, i / 240) >> 16 & 255))));
        }
        try (PortraitProcessor pp = new PortraitProcessor()) {
            Image img = image(gray);
            Portrait p = pp.createPortrait(img, false);
            assertEquals(SubjectPosition.CORRECT, p.getSubjectPosition());
            // The gray face must be found in the correct position with a resolution of 40, within
            // 2.
            assertEquals(40, p.getGeometricAttributes().resolution, 2);
            // Removing the background must leave the centre pixel of the gray image as it was. The
            // data has one byte per pixel, so (120, 150) sits at 150*240+120.
            pp.removeBackground(img, 0, 40, 0);
            assertEquals(gray.getRaster().getSample(120, 150, 0), img.getData()[150 * 240 + 120] & 255);
        }
    }

    @Test
    public void theFaceEndsAtTheNeck() throws Exception {
        Image img = image(picture(NEUTRAL, g -> {
            // A skin-coloured neck is drawn below the face and a dark blue band across the bottom.
            // The head must still be placed correctly with a resolution of 40, as if the neck were
            // not there.
            FaceAnalyserTest.fill(g, new Color(225, 175, 145), 105, 195, 30, 50);
            FaceAnalyserTest.fill(g, new Color(60, 70, 110), 10, 240, 220, 60);
        }));
        try (PortraitProcessor pp = new PortraitProcessor()) {
            Portrait p = pp.createPortrait(img, false);
            assertEquals(SubjectPosition.CORRECT, p.getSubjectPosition());
            assertEquals(40, p.getGeometricAttributes().resolution, 2);
        }
    }

    @Test
    public void colourIsJudgedFromThePixels() throws Exception {
        BufferedImage face = picture(NEUTRAL);
        // natural paints everything outside an ellipse centred at (120, 135), with radii 50 and
        // 65, in a neutral gray, leaving colour only in the face.
        Image natural = image(map(face, (x, y) -> Math.hypot((x - 120) / 50.0, (y - 135) / 65.0) > 1 ? 0xc8c8c8 : face.getRGB(x, y)));
        // blackAndWhite copies the low byte of each pixel into all three channels, since
        // multiplying v by 0x10101 repeats it as v, v, v.
        Image blackAndWhite = image(map(face, (x, y) -> (face.getRGB(x, y) & 255) * 0x10101));
        try (FaceAnalyser an = new FaceAnalyser(); PortraitProcessor pp = new PortraitProcessor()) {
            // The analyser must not take the natural image for a colourized one.
            assertFalse(an.checkColorizedImage(natural));
            int[] coloured = new int[2];
            for (Image img : new Image[] {natural, blackAndWhite}) {
                Portrait p = pp.createPortrait(img, false);
                pp.checkPhotographicQuality(p);
                // The flag is stored by which image is in hand, and must end as 1 for natural and
                // 0 for the gray copy.
                coloured[img == natural ? 0 : 1] = p.getQualityAttributes().imageColoured;
            }
            assertEquals(1, coloured[0]);
            assertEquals(0, coloured[1]);
        }
    }

    @Test
    public void flagsAndLaterMeasures() throws Exception {
        try (PortraitProcessor pp = new PortraitProcessor()) {
            // With age estimation and expression detection off, createPortrait leaves age at 0 and
            // expression UNKNOWN. The calls below fill both in on the same portrait.
            pp.setEnableAgeEstimation(false);
            pp.setEnableExpressionDetection(false);
            Portrait p = pp.createPortrait(image(picture(SMILE)), false);
            assertEquals(0, p.getAge());
            assertEquals(FaceExpression.UNKNOWN, p.getExpression());
            pp.estimateAge(p);
            pp.detectExpression(p);
            assertTrue(p.getAge() > 0);
            assertEquals(FaceExpression.HAPPINESS, p.getExpression());
            // detectExpression also sets the expression-neutral flag, here 0 for the smile,
            // without a separate check call.
            assertEquals(0, p.getQualityAttributes().expressionNeutral);

            Image img = p.getImage();
            // Background pixels take the colour 0x00ff00. At 3 bytes per pixel, (5, 5) starts at
            // (5*240+5)*3, where byte 1 must be 255 and byte 2 must be 0, while byte 2 at the face
            // centre stays above 150.
            pp.removeBackground(img, 0x00ff00, 40, 0);
            byte[] d = img.getData();
            assertEquals(255, d[(5 * 240 + 5) * 3 + 1] & 255);
            assertEquals(0, d[(5 * 240 + 5) * 3 + 2]);
            assertTrue((d[(150 * 240 + 120) * 3 + 2] & 255) > 150);
            // A negative third argument is rejected.
            fails(FaceError.INVALID_PARAMETER, () -> pp.removeBackground(img, 0, -1, 0));
        }
    }
}
