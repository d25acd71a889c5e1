/*
 * Part of the stand-in for the native libraries (see NativeStub): the id3Bioseal library's members.
 */
package nativestub;

public class BiosealLib extends Lib {

    public BiosealLib(String pkg) {
        super(pkg);
        SealOps.install(this);
        SealViews.install(this);
    }
}
