/*
 * Checks DetectedFace geometry, saving and lists, using face(), a hand-made face whose first two
 * landmarks are the eyes, and FaceDetectorTest's picture, detectOne and fails helpers. Scaling
 * keeps each face's centre and translation and rotation move its points, so each step's numbers
 * follow from the one before.
 */
package eu.id3.face;

import static eu.id3.face.FaceDetectorTest.fails;
import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;

public class DetectedFaceTest {

    /** A face 100 x 120 at (100, 100), eyes 40 apart. */
    static DetectedFace face(int id) {
        PointList points = new PointList();
        for (int[] p : new int[][] {{130, 140}, {170, 140}, {150, 165}, {150, 190}}) {
            points.add(new Point(p[0], p[1]));
        }
        return DetectedFace.create(new Rectangle(100, 100, 100, 120), id, 800, points);
    }

    static int[] box(Rectangle r) {
        return new int[] {r.x, r.y, r.width, r.height};
    }

    static int[] xy(Point p) {
        return new int[] {p.x, p.y};
    }

    @Test
    public void geometryComesFromBoundsAndEyes() {
        DetectedFace f = face(3);
        // The two eye landmarks differ by 170 − 130 = 40 in x.
        assertEquals(40, f.getInterocularDistance());
        // Width 100 grows to 150 around centre x 150, giving x 75; height 120 becomes 240 with the
        // bottom kept at 220, so y is −20 and the box can leave the image.
        assertArrayEquals(new int[] {75, -20, 150, 240}, box(f.getExpandedBounds(2, 0.5f)));
        // a portrait 4 eye-distances across, 4:3, centred on the eyes with them at 45% of its height
        assertArrayEquals(new int[] {70, 44, 160, 213}, box(f.getPortraitBounds(4, 0, 0)));
        // 160 wide is 4 × 40 and 213 high is 160 × 4 / 3 truncated; x is 150 − 80 = 70 and y is
        // 140 − 0.45 × 213 ≈ 44. A last argument of 50 moves the box 20 lower at the same size.
        assertArrayEquals(new int[] {70, 64, 160, 213}, box(f.getPortraitBounds(4, 0, 50)));
        Image small = FaceDetectorTest.picture(640, 480);
        int near = f.getDistanceToCamera(small);
        f.rescale(0.5f);
        // Rescaling keeps the centre (150, 160): 50 × 60 starts at 150 − 25 and 160 − 30, and the
        // first eye (130, 140) moves halfway to the centre, to (140, 150).
        assertArrayEquals(new int[] {125, 130, 50, 60}, box(f.getBounds()));
        assertArrayEquals(new int[] {140, 150}, xy(f.getLandmarks().get(0)));
        // A face half the size is estimated about twice as far away, within 1.
        assertEquals(2 * near, f.getDistanceToCamera(small), 1);
        f.translate(-25, 10);
        assertArrayEquals(new int[] {100, 140, 50, 60}, box(f.getBounds()));
        // a quarter turn counter-clockwise about the face's centre: the right eye goes below the left
        f.rotate(90, new Point(125, 170));
        // Rotation leaves the bounds unchanged and turns only the landmarks: the first eye, now at
        // (115, 160), is 10 left of and above the centre and lands at (115, 180).
        assertArrayEquals(new int[] {100, 140, 50, 60}, box(f.getBounds()));
        assertArrayEquals(new int[] {115, 180}, xy(f.getLandmarks().get(0)));
        assertArrayEquals(new int[] {115, 160}, xy(f.getLandmarks().get(1)));
        fails(FaceError.INVALID_PARAMETER, () -> f.rescale(0));
        fails(FaceError.INVALID_PARAMETER, () -> f.getExpandedBounds(0, 1));
        fails(FaceError.INVALID_LANDMARKS, () -> new DetectedFace().getInterocularDistance());
    }

    @Test
    public void savedFacesComeBackTheSame() throws Exception {
        DetectedFace f = FaceDetectorTest.detectOne(FaceDetectorTest.picture(240, 200, 60, 30, 110, 0));
        byte[] json = f.toBuffer();
        DetectedFace back = DetectedFace.fromBuffer(json);
        // Saving and loading again gives identical bytes.
        assertArrayEquals(json, back.toBuffer());
        assertArrayEquals(box(f.getBounds()), box(back.getBounds()));
        assertEquals(f.getDetectionScore(), back.getDetectionScore());
        File file = File.createTempFile("face", ".json");
        file.deleteOnExit();
        f.toFile(file.getPath());
        assertArrayEquals(json, DetectedFace.fromFile(file.getPath()).toBuffer());
        // A buffer lacking face data and a missing file both throw INVALID_PARAMETER rather than
        // an I/O error.
        fails(FaceError.INVALID_PARAMETER, () -> DetectedFace.fromBuffer("{\"id\":1}".getBytes()));
        fails(FaceError.INVALID_PARAMETER, () -> DetectedFace.fromFile(file.getPath() + ".missing"));
    }

    @Test
    public void listsFindAndRescaleTheirFaces() {
        DetectedFaceList list = new DetectedFaceList();
        DetectedFace big = face(7);
        big.rescale(2);
        list.add(face(4));
        list.add(big);
        list.add(face(9));
        // Ids come back in insertion order, and face 7, doubled to 200 × 240, is the largest.
        assertArrayEquals(new int[] {4, 7, 9}, list.getIdList());
        assertEquals(7, list.findDetectedFace(7).getId());
        assertEquals(7, list.getLargestFace().getId());
        list.rescaleAll(0.5f);
        assertArrayEquals(new int[] {125, 130, 50, 60}, box(list.findDetectedFace(9).getBounds()));
        // Each face halves about its own centre: face 7, at 200 × 240 from (50, 40), returns to
        // its original bounds.
        assertArrayEquals(new int[] {100, 100, 100, 120}, box(list.findDetectedFace(7).getBounds()));
        fails(FaceError.OBJECT_DOES_NOT_EXIST, () -> list.findDetectedFace(5));
        fails(FaceError.OBJECT_DOES_NOT_EXIST, () -> new DetectedFaceList().getLargestFace());
    }
}
