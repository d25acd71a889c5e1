/*
 * Part of the stand-in for the native libraries (see NativeStub): seal views, trust lists and barcode pictures.
 */
package nativestub;

final class SealViews {

    private SealViews() {
    }

    static void install(Lib lib) {
    }
}
