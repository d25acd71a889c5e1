/*
 * Tests FaceTracker, and the tracking done by FaceDetector, over sequences of drawn frames; each
 * picture call lists its subjects as x, y, size and kind. One TrackedFaceList is passed to every
 * trackFaces call and updated in place, so ids, statuses and predicted bounds depend on the order
 * of the frames. A face starts INITIALIZED, becomes CONFIRMED after enough frames, turns
 * TEMPORARY_LOST when missed and is marked DELETED after the set maximum age. Further tests save a
 * tracked face, turn it into a DetectedFace and close serialized copies.
 */
package eu.id3.face;

import static eu.id3.face.DetectedFaceTest.box;
import static eu.id3.face.FaceDetectorTest.picture;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import org.junit.Test;

public class FaceTrackerTest {

    /**
     * Looks up a track by id in the list's current state, so each call comes right after the frame
     * that should set the status.
     */
    private static TrackingStatus status(TrackedFaceList faces, int id) {
        return faces.findTrackedFace(id).getTrackingStatus();
    }

    @Test
    public void tracksKeepTheirIdsOverFrames() {
        FaceTracker tracker = new FaceTracker();
        // With a maximum age of 2, face b is marked DELETED after the three frames below in which
        // it is missing.
        tracker.setMaximumTrackedFaceAge(2);
        TrackedFaceList faces = new TrackedFaceList();
        tracker.trackFaces(picture(320, 240, 20, 40, 80, 0), faces);
        // The first frame shows only subject 0 at (20, 40), which makes one new INITIALIZED track.
        assertEquals(1, faces.getCount());
        int a = faces.get(0).getId();
        assertEquals(TrackingStatus.INITIALIZED, faces.get(0).getTrackingStatus());
        tracker.trackFaces(picture(320, 240, 25, 42, 80, 0, 200, 60, 70, 1), faces);
        assertEquals(2, faces.getCount());
        // The second frame adds subject 1, whose id is whichever listed id isn't a.
        int b = faces.getIdList()[0] == a ? faces.getIdList()[1] : faces.getIdList()[0];
        assertNotEquals(a, b);
        Image third = picture(320, 240, 30, 44, 80, 0, 200, 60, 70, 1);
        tracker.trackFaces(third, faces);
        // confirmed after MinimumTrackedFaceAge (3) frames, predicted one step further on
        TrackedFace tracked = faces.findTrackedFace(a);
        assertEquals(TrackingStatus.CONFIRMED, tracked.getTrackingStatus());
        // Subject 0 moves 5 px right and 2 px down per frame, so from (30, 44) the prediction is
        // (35, 46) at the same 80 by 100 size.
        assertArrayEquals(new int[] {30, 44, 80, 100}, box(tracked.getBounds()));
        assertArrayEquals(new int[] {35, 46, 80, 100}, box(tracked.getPredictedBounds()));
        // b has been seen in only two frames, so it is still INITIALIZED.
        assertEquals(TrackingStatus.INITIALIZED, status(faces, b));
        try (FaceEncoder encoder = new FaceEncoder(); FaceMatcher matcher = new FaceMatcher()) {
            FaceTemplate own = encoder.createTemplate(third, tracked.getAsDetectedFace());
            // The track's template must score 10000 against one encoded from the frame in which
            // the face was last seen.
            assertEquals(10000, matcher.compareTemplates(own, tracked.getFaceTemplate()));
        }
        tracker.trackFaces(picture(320, 240, 35, 46, 80, 0), faces);
        // Subject 1 is missing from this frame, so b becomes TEMPORARY_LOST.
        assertEquals(TrackingStatus.TEMPORARY_LOST, status(faces, b));
        // a lost face seen again elsewhere is known by its template
        tracker.trackFaces(picture(320, 240, 40, 48, 80, 0, 180, 120, 70, 1), faces);
        assertEquals(TrackingStatus.CONFIRMED, status(faces, b));
        // Subject 1 is missing from three frames, which is over the maximum age of 2, so b ends
        // DELETED but is still in the list.
        for (int frame = 0; frame < 3; frame++) {
            tracker.trackFaces(picture(320, 240, 45, 50, 80, 0), faces);
        }
        assertEquals(TrackingStatus.DELETED, status(faces, b));
        tracker.trackFaces(picture(320, 240, 45, 50, 80, 0), faces);
        // One more frame removes the deleted track, leaving only a.
        assertArrayEquals(new int[] {a}, faces.getIdList());
    }

    @Test
    public void aFaceFoundAgainMovesByFrameAndKeepsItsTrack() {
        FaceTracker tracker = new FaceTracker();
        TrackedFaceList faces = new TrackedFaceList();
        // -1 marks an empty frame, so the subject is seen at x 20 and 30, missed, seen at 50,
        // missed, then seen at 200 and 204.
        for (int x : new int[] {20, 30, -1, 50, -1, 200, 204}) {
            tracker.trackFaces(x < 0 ? picture(320, 240) : picture(320, 240, x, 40, 80, 0), faces);
            if (x == 50) {
                // 20 px over the two frames since it was seen: 10 a frame
                assertEquals(60, faces.get(0).getPredictedBounds().x);
            }
        }
        // found again far off by its template, then a step further on: still one track
        assertEquals(1, faces.getCount());
    }

    @Test
    public void detectorTracksAListOfFaces() {
        FaceDetector detector = new FaceDetector();
        DetectedFaceList faces = detector.detectFaces(picture(320, 240, 20, 40, 80, 0, 200, 60, 70, 1));
        // The test does not rely on detection order: a is the face lying left of x 100.
        int a = faces.get(0).getBounds().x < 100 ? faces.get(0).getId() : faces.get(1).getId();
        // trackFaces updates the DetectedFaceList in place. Subject 0 moves a little, while
        // subject 1 jumps far away and shrinks.
        detector.trackFaces(picture(320, 240, 26, 44, 80, 0, 120, 150, 60, 1), faces);
        assertEquals(2, faces.getCount());
        // The face near its old place keeps id a and takes the new x.
        assertEquals(26, faces.findDetectedFace(a).getBounds().x);
        int[] ids = faces.getIdList();
        int c = ids[0] == a ? ids[1] : ids[0];
        // The other face's id must be neither 0 nor 1.
        assertTrue(c != 0 && c != 1);
    }

    @Test
    public void trackedFacesSaveAndTurnIntoDetectedFaces() {
        FaceTracker tracker = new FaceTracker();
        TrackedFaceList faces = new TrackedFaceList();
        tracker.trackFaces(picture(240, 200, 60, 30, 100, 0), faces);
        TrackedFace f = faces.get(0);
        byte[] saved = f.toBuffer();
        TrackedFace back = TrackedFace.fromBuffer(saved);
        // A buffer round trip must keep the bytes, the status and the template.
        assertArrayEquals(saved, back.toBuffer());
        assertEquals(TrackingStatus.INITIALIZED, back.getTrackingStatus());
        assertEquals(10000, new FaceMatcher().compareTemplates(f.getFaceTemplate(), back.getFaceTemplate()));
        DetectedFace d = back.getAsDetectedFace();
        assertArrayEquals(box(f.getBounds()), box(d.getBounds()));
        assertEquals(f.getInterocularDistance(), d.getInterocularDistance());
        // For the face drawn at x 60 with size 100, the expected box widens by 5 px on each side,
        // giving x 55 and width 110, while y and height stay as found.
        assertArrayEquals(new int[] {55, 30, 110, 125}, box(f.getExpandedBounds(0.1f, 1)));
    }

    @SuppressWarnings("unchecked")
    private static <T> T serializedCopy(T object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void closingASerializedCopyLeavesTheOriginalOpen() throws Exception {
        TrackedFace face = new TrackedFace();
        Portrait portrait = new Portrait();
        serializedCopy(face).close();
        serializedCopy(portrait).close();
        // The originals are read after their copies were closed, so any state shared with the
        // copies would show here.
        assertEquals(0, face.getId());
        assertEquals(0, portrait.getFaceId());
    }
}
