package eu.id3.face;

import static eu.id3.face.FaceAnalyserTest.*;
import java.awt.*;
import java.awt.image.BufferedImage;
import org.junit.Test;

public class FaceAnalyserDebugTest {
    @Test
    public void dump() throws Exception {
        try (FaceAnalyser an = new FaceAnalyser()) {
            DetectedFace face = face();
            PointList lm = face.getLandmarks();
            for (int hgt : new int[] {3, 5, 7}) {
                Image slight = image(picture(g -> { g.setStroke(new BasicStroke(3)); g.drawArc(105, 171 - hgt, 30, hgt, 180, 180); }));
                System.out.println("smile h" + hgt + " " + an.computeAttributes(slight, face).smile);
            }
            Image img = image(picture(NEUTRAL, g -> {
                oval(g, Color.WHITE, 96, 118, 8, 8);
                oval(g, Color.WHITE, 136, 118, 8, 8);
                oval(g, new Color(40, 30, 30), 101, 119, 6, 6);
                oval(g, new Color(200, 30, 30), 141, 119, 6, 6);
            }));
            EyeGaze gz = an.computeEyeGaze(img, face, lm);
            System.out.println("gaze " + gz.leftEyeXGaze + " " + gz.leftEyeYGaze + " " + gz.rightEyeXGaze + " " + gz.rightEyeYGaze);
            int[] red = an.computeEyeRedness(img, face, lm);
            System.out.println("red " + red[0] + " " + red[1]);
            BufferedImage base = picture(NEUTRAL);
            BufferedImage bright = new BufferedImage(240, 300, BufferedImage.TYPE_3BYTE_BGR);
            for (int y = 0; y < 300; y++) for (int x = 0; x < 240; x++) { int c = base.getRGB(x, y);
                bright.setRGB(x, y, new Color(Math.min(255, (c >> 16 & 255) * 3 / 2), Math.min(255, (c >> 8 & 255) * 3 / 2), Math.min(255, (c & 255) * 3 / 2)).getRGB()); }
            for (BufferedImage b : new BufferedImage[] {base, bright}) {
                PhotographicAttributes p = an.computePhotographicAttributes(image(b), face, lm);
                System.out.println("photo eb" + p.equalBrightness + " dr" + p.faceDynamicRange + " fl" + p.flashReflection + " sk" + p.naturalSkinColor
                    + " ov" + p.overExposure + " px" + p.pixelation + " sh" + p.sharpness + " un" + p.underExposure);
            }
            System.out.println("age " + an.computeAge(image(base), face) + " noise " + an.computeNoise(image(base)));
            FaceAttributes at = an.computeAttributes(image(base), face);
            System.out.println("attr g" + at.glasses + " h" + at.hat + " mk" + at.makeUp + " m" + at.male + " mo" + at.mouthOpen + " s" + at.smile);
            BackgroundUniformity bu = an.computeBackgroundUniformity(image(base), face);
            System.out.println("bu " + bu.colorUniformity + " " + bu.structureUniformity);
        }
    }
}
