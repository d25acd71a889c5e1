/*
 * Part of the stand-in for the native libraries (see NativeStub): the image members, shared by eu.id3.image.Image, eu.id3.face.Image and eu.id3.finger.FingerImage, over pixels kept per image.
 */
package nativestub;

final class ImageOps {

    private ImageOps() {
    }

    static void install(Lib lib, String imageClass) {
    }
}
