/*
 * Part of the stand-in for the native libraries (see NativeStub): face analysis, presentation attack detection and portraits.
 */
package nativestub;

final class FaceAnalysis {

    private FaceAnalysis() {
    }

    static void install(Lib lib) {
    }
}
