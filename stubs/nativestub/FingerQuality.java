/*
 * Part of the stand-in for the native libraries (see NativeStub): finger image quality, liveness and WSQ.
 */
package nativestub;

final class FingerQuality {

    private FingerQuality() {
    }

    static void install(Lib lib) {
    }
}
