/*
 * Draws plain subjects with Java2D and checks what FaceDetector reports: the number of faces,
 * their boxes, scores and landmarks. It also checks how the confidence threshold, the NMS
 * threshold and the model choice change the result. canvas() paints the subjects and image() wraps
 * the raw BGR bytes without encoding. detectOne() and fails() hold the shared assertions, and
 * FaceIndexerTest imports fails() from here.
 */
package eu.id3.face;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import org.junit.Test;

public class FaceDetectorTest {

    static final Color BACKGROUND = new Color(235, 235, 235);

    /** A plain picture with drawn subjects: x, y, width, kind (0 oval face, 1 square face with hair, 2 faint oval,
     * 3 oval with big eyes far apart). */
    static BufferedImage canvas(int width, int height, int... subjects) {
        BufferedImage im = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = im.createGraphics();
        g.setColor(BACKGROUND);
        g.fillRect(0, 0, width, height);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for (int i = 0; i < subjects.length; i += 4) {
            // Subjects come in groups of four values. The height is width * 5 / 4, so a width of
            // 100 gives 125 and a width of 80 gives 100.
            int x = subjects[i], y = subjects[i + 1], s = subjects[i + 2], kind = subjects[i + 3], h = s * 5 / 4;
            // Kind 2 is gray 195 on the 235 background, much fainter than the skin tone.
            g.setColor(kind == 2 ? new Color(195, 195, 195) : new Color(190, 140, 110));
            if (kind == 1) {
                g.fillRoundRect(x, y, s, h, s / 3, s / 3);
            } else {
                g.fillOval(x, y, s, h);
            }
            g.setColor(kind == 2 ? new Color(150, 150, 150) : new Color(40, 30, 30));
            // The eye line sits at two fifths of the height. The eye size e is width / 5 for kind
            // 3 and width / 8 otherwise. The offset dx from the centre is width / 5 for kind 1,
            // width / 3 for kind 3 and width / 4 otherwise. For x 30, width 100 and kind 0, the
            // eyes land at x 55 and 105 on y 90.
            int eyes = y + h * 2 / 5, e = kind == 3 ? s / 5 : s / 8, dx = kind == 1 ? s / 5 : kind == 3 ? s / 3 : s / 4;
            g.fillOval(x + s / 2 - dx - e / 2, eyes - e / 2, e, e);
            g.fillOval(x + s / 2 + dx - e / 2, eyes - e / 2, e, e);
            if (kind == 1) {
                g.fillOval(x + s * 2 / 5, y + h * 7 / 10, s / 5, s / 6);
                g.setColor(new Color(60, 40, 20));
                // A dark band s / 5 high across the top stands for hair.
                g.fillRect(x, y, s, s / 5);
            } else if (kind == 3) {
                g.fillOval(x + s / 4, y + h * 2 / 3, s / 2, s / 5);
            } else {
                g.fillRect(x + s / 3, y + h * 3 / 4, s / 3, s / 14);
            }
        }
        g.dispose();
        return im;
    }

    static Image image(BufferedImage im) {
        // Borrows the raster's backing array, which for TYPE_3BYTE_BGR already holds B, G, R per
        // pixel with stride width * 3, so no encoding step is needed.
        byte[] bgr = ((DataBufferByte) im.getRaster().getDataBuffer()).getData();
        return Image.fromRawBuffer(bgr, im.getWidth(), im.getHeight(), im.getWidth() * 3, PixelFormat.BGR_24_BITS,
                PixelFormat.BGR_24_BITS);
    }

    static Image picture(int width, int height, int... subjects) {
        return image(canvas(width, height, subjects));
    }

    static DetectedFace detectOne(Image image) {
        try (FaceDetector detector = new FaceDetector()) {
            DetectedFaceList faces = detector.detectFaces(image);
            // Exactly one face must be found before it is returned.
            assertEquals(1, faces.getCount());
            return faces.get(0);
        }
    }

    static void fails(FaceError error, Runnable call) {
        try {
            call.run();
            fail("no error");
        } catch (FaceException e) {
            assertEquals(error.getValue(), e.getErrorCode());
        }
    }

    static void assertInside(Rectangle b, Point p) {
        // The bounds are half-open: the right and bottom edges lie outside.
        assertTrue(p.x >= b.x && p.x < b.x + b.width && p.y >= b.y && p.y < b.y + b.height);
    }

    @Test
    public void detectsEachSubjectWithItsBoundsAndLandmarks() {
        FaceDetector detector = new FaceDetector();
        // An oval of width 100 at (30, 40) and a square of width 80 at (190, 70).
        DetectedFaceList faces = detector.detectFaces(picture(320, 240, 30, 40, 100, 0, 190, 70, 80, 1));
        assertEquals(2, faces.getCount());
        int[][] drawn = {{30, 40, 100, 125}, {190, 70, 80, 100}};
        for (DetectedFace face : faces) {
            Rectangle b = face.getBounds();
            // Boxes left of x 160, half the picture width, belong to the oval.
            int[] d = drawn[b.x < 160 ? 0 : 1];
            assertArrayEquals(d, new int[] {b.x, b.y, b.width, b.height});
            // Scores must lie in (500, 1000].
            assertTrue(face.getDetectionScore() > 500 && face.getDetectionScore() <= 1000);
            PointList landmarks = face.getLandmarks();
            assertEquals(4, landmarks.getCount());
            for (Point p : landmarks) {
                assertInside(b, p);
            }
            // the eyes where they were drawn: a quarter (oval) or a fifth (square) of the width off the middle
            int dx = d[2] / (b.x < 160 ? 4 : 5);
            assertEquals(d[0] + d[2] / 2 - dx, landmarks.get(0).x, 2);
            assertEquals(d[0] + d[2] / 2 + dx, landmarks.get(1).x, 2);
            // For the oval dx is 25, giving an interocular distance of 50; for the square dx is
            // 16, giving 32.
            assertEquals(2 * dx, face.getInterocularDistance(), 3);
        }
        // A blank canvas gives no faces.
        assertEquals(0, detector.detectFaces(picture(120, 90)).getCount());
    }

    @Test
    public void partsInsideAFaceAreNotMoreFaces() {
        // white eyes (no farther from the background than its tolerance) with dark pupils inside them
        BufferedImage im = canvas(240, 200, 60, 30, 100, 0);
        Graphics2D g = im.createGraphics();
        // x 85 and 135 are the canvas's eye centres for a width-100 oval at x 60 (centre 110,
        // offset 25, eye line y 80), so these marks cover its dark eyes.
        for (int x : new int[] {85, 135}) {
            g.setColor(Color.WHITE);
            g.fillOval(x - 10, 74, 20, 12);
            g.setColor(Color.BLACK);
            g.fillOval(x - 5, 75, 10, 10);
        }
        g.dispose();
        DetectedFace face = detectOne(image(im));
        // A single face with id 0: the pupils inside the eyes were not reported as faces.
        assertEquals(0, face.getId());
        assertEquals(50, face.getInterocularDistance(), 2);
    }

    @Test
    public void settingsChangeWhatIsKept() {
        FaceDetector detector = new FaceDetector();
        assertEquals(FaceModel.FACE_DETECTOR_4B, detector.getModel());
        Image image = picture(320, 240, 30, 40, 100, 0, 190, 70, 80, 2);
        DetectedFaceList faces = detector.detectFaces(image);
        assertEquals(2, faces.getCount());
        // The list puts the faint kind-2 subject second, with the lower score.
        int faint = faces.get(1).getDetectionScore();
        assertTrue(faint < faces.get(0).getDetectionScore());
        // A threshold one above the faint score drops only that face.
        detector.setConfidenceThreshold(faint + 1);
        faces = detector.detectFaces(image);
        assertEquals(1, faces.getCount());
        assertEquals(30, faces.get(0).getBounds().x);
        // a subject inside another's frame: kept while the overlap stays under the NMS threshold
        BufferedImage framed = canvas(300, 300, 100, 100, 80, 0);
        Graphics2D g = framed.createGraphics();
        g.setColor(Color.BLACK);
        // A black L-shaped frame along the top and left, around the subject.
        g.fillRect(40, 40, 220, 8);
        g.fillRect(40, 40, 8, 240);
        g.dispose();
        // The low threshold lets both detections pass on score, so only the NMS threshold decides.
        detector.setConfidenceThreshold(50);
        assertEquals(2, detector.detectFaces(image(framed)).getCount());
        detector.setNmsIouThreshold(10);
        assertEquals(1, detector.detectFaces(image(framed)).getCount());
        // 1001 lies above the score ceiling of 1000 asserted earlier.
        fails(FaceError.INVALID_PARAMETER, () -> detector.setConfidenceThreshold(1001));
        // An encoder model is refused as a detector model.
        fails(FaceError.INVALID_PARAMETER, () -> detector.setModel(FaceModel.FACE_ENCODER_9A));
        // An empty Image has no size.
        fails(FaceError.INVALID_IMAGE_SIZE, () -> detector.detectFaces(new Image()));
    }
}
