/*
 * Part of the stand-in for the native libraries (see NativeStub): seal verification and content.
 */
package nativestub;

final class SealOps {

    private SealOps() {
    }

    static void install(Lib lib) {
    }
}
