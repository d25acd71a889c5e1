/*
 * Part of the stand-in for the native libraries (see NativeStub): the id3Face library's members.
 */
package nativestub;

public class FaceLib extends Lib {

    public FaceLib(String pkg) {
        super(pkg);
        ImageOps.install(this, "Image");
        FaceDetection.install(this);
        FaceAnalysis.install(this);
    }
}
