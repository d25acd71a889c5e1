/*
 * Part of the stand-in for the native libraries (see NativeStub): the id3Finger library's members.
 */
package nativestub;

public class FingerLib extends Lib {

    public FingerLib(String pkg) {
        super(pkg);
        ImageOps.install(this, "FingerImage");
        FingerOps.install(this);
        FingerQuality.install(this);
    }
}
