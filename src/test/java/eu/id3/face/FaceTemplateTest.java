/*
 * Tests how FaceTemplate objects are created, saved, cut into bits and merged. Images come from
 * FaceDetectorTest.picture or canvas, with each subject given as x, y, size and kind, and
 * detectOne supplies the face a template is built from. template chains these steps with a new
 * FaceEncoder, and the matcher and tracker tests reuse it. Templates from different encoder models
 * have different formats, and comparing or merging across formats fails with
 * INVALID_TEMPLATE_FORMAT.
 */
package eu.id3.face;

import static eu.id3.face.FaceDetectorTest.canvas;
import static eu.id3.face.FaceDetectorTest.detectOne;
import static eu.id3.face.FaceDetectorTest.fails;
import static eu.id3.face.FaceDetectorTest.image;
import static eu.id3.face.FaceDetectorTest.picture;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;

public class FaceTemplateTest {

    /** A template of the one subject drawn at x, y, size, kind. */
    static FaceTemplate template(int... subject) {
        Image image = picture(320, 240, subject);
        // A new FaceEncoder with no model set produces V9A templates, as the next test checks.
        return new FaceEncoder().createTemplate(image, detectOne(image));
    }

    @Test
    public void templatesComeFromTheFaceRegion() {
        FaceEncoder encoder = new FaceEncoder();
        BufferedImage sharp = canvas(320, 240, 100, 50, 100, 0);
        Image image = image(sharp);
        DetectedFace face = detectOne(image);
        FaceTemplate t = encoder.createTemplate(image, face);
        assertEquals(FaceTemplateFormat.V9A, t.getFormat());
        // The quality stored in the template must equal computeQuality on the same image and face.
        int quality = encoder.computeQuality(image, face);
        assertEquals(quality, t.getQuality());
        float[] k = new float[49];
        Arrays.fill(k, 1 / 49f);
        // This is a 7 by 7 box blur with each weight 1/49. Quality is recomputed on the blurred
        // image using the face found on the sharp one, and it must drop.
        BufferedImage blurred = new ConvolveOp(new Kernel(7, 7, k), ConvolveOp.EDGE_NO_OP, null).filter(sharp, null);
        assertTrue(encoder.computeQuality(image(blurred), face) < quality);
        encoder.setModel(FaceModel.FACE_ENCODER_8A);
        FaceTemplate v8 = encoder.createTemplate(image, face);
        assertEquals(FaceTemplateFormat.V8A, v8.getFormat());
        // A V9A template and a V8A template cannot be compared.
        fails(FaceError.INVALID_TEMPLATE_FORMAT, () -> new FaceMatcher().compareTemplates(t, v8));
        // setModel rejects a detector model.
        fails(FaceError.INVALID_PARAMETER, () -> encoder.setModel(FaceModel.FACE_DETECTOR_4A));
        // A minimum one pixel above the face's interocular distance makes the face too small.
        encoder.setMinimalIod(face.getInterocularDistance() + 1);
        fails(FaceError.IOD_TOO_SMALL, () -> encoder.createTemplate(image, face));
    }

    @Test
    public void savedTemplatesComeBackTheSame() throws Exception {
        FaceTemplate t = template(100, 50, 100, 0);
        byte[] data = t.toBuffer();
        FaceTemplate back = FaceTemplate.fromBuffer(data);
        // A round trip through a buffer must give identical bytes, the same quality and a
        // self-match score of 10000.
        assertArrayEquals(data, back.toBuffer());
        assertEquals(t.getQuality(), back.getQuality());
        assertEquals(10000, new FaceMatcher().compareTemplates(t, back));
        File file = File.createTempFile("face", ".tpl");
        file.deleteOnExit();
        t.toFile(file.getPath());
        assertArrayEquals(data, FaceTemplate.fromFile(file.getPath()).toBuffer());
        // Flipping the low bit of the first byte must make the buffer unreadable. The lambda reads
        // the array only when it runs, so it sees this change.
        data[0] ^= 1;
        fails(FaceError.INVALID_TEMPLATE_FORMAT, () -> FaceTemplate.fromBuffer(data));
        // A new, empty template cannot be written out.
        fails(FaceError.INVALID_TEMPLATE_FORMAT, () -> new FaceTemplate().toBuffer());
    }

    @Test
    public void bitsAreTakenFromTheCompactForm() {
        FaceTemplate t = template(100, 50, 100, 0);
        byte[] bdt = t.toBdt();
        // Taking every bit of toBdt from bit 0 gives back the same bytes.
        assertArrayEquals(bdt, t.toBit(0, bdt.length * 8));
        // Twelve bits from bit 4 pack into 2 bytes: the low nibble of bdt[0] and the high nibble
        // of bdt[1], then the low nibble of bdt[1] padded with zeros. So 0xAB, 0xCD gives 0xBC,
        // 0xD0.
        byte[] nibbles = t.toBit(4, 12);
        assertEquals(2, nibbles.length);
        assertEquals((byte) (bdt[0] << 4 | (bdt[1] & 0xff) >> 4), nibbles[0]);
        assertEquals((byte) (bdt[1] << 4), nibbles[1]);
        // Starting at bit 8 and asking for every bit would run one byte past the end, so the call
        // is rejected.
        fails(FaceError.INVALID_PARAMETER, () -> t.toBit(8, bdt.length * 8));
    }

    @Test
    public void updateMergesTheSameSubject() {
        FaceTemplate t = template(100, 50, 100, 0);
        FaceTemplate other = template(120, 60, 96, 0);
        FaceTemplate stranger = template(100, 50, 100, 1);
        FaceMatcher matcher = new FaceMatcher();
        int before = matcher.compareTemplates(t, other);
        // The merge works on a clone, so t keeps its content for the comparisons below.
        FaceTemplate merged = t.clone();
        merged.update(other);
        // After the update, the merged template must be closer to each source than the two sources
        // were to each other, while still scoring under 2000 against subject 1.
        assertTrue(matcher.compareTemplates(merged, other) > before);
        assertTrue(matcher.compareTemplates(merged, t) > before);
        assertTrue(matcher.compareTemplates(merged, stranger) < 2000);
        FaceEncoder v8 = new FaceEncoder();
        v8.setModel(FaceModel.FACE_ENCODER_8B);
        Image image = picture(320, 240, 100, 50, 100, 0);
        FaceTemplate wrong = v8.createTemplate(image, detectOne(image));
        // A template from the FACE_ENCODER_8B model has another format, so it cannot be merged in.
        fails(FaceError.INVALID_TEMPLATE_FORMAT, () -> merged.update(wrong));
    }
}
