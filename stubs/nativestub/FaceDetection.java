/*
 * Part of the stand-in for the native libraries (see NativeStub): face detection, tracking, templates, matching and indexing.
 */
package nativestub;

final class FaceDetection {

    private FaceDetection() {
    }

    static void install(Lib lib) {
    }
}
