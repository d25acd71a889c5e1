/*
 * Part of the stand-in for the native libraries (see NativeStub): finger detection, templates, matching, indexing and records.
 */
package nativestub;

final class FingerOps {

    private FingerOps() {
    }

    static void install(Lib lib) {
    }
}
