/*
 * Part of the stand-in for the native libraries (see NativeStub): the id3Image library's members.
 */
package nativestub;

public class ImageLib extends Lib {

    public ImageLib(String pkg) {
        super(pkg);
        ImageOps.install(this, "Image");
    }
}
