package eu.id3.face;

import java.util.Objects;

/**
 * Structure to hold face attributes.
 */
public class FaceAttributes {
    /**
     * glasses score
     */
    public int glasses;
    /**
     * hat score
     */
    public int hat;
    /**
     * make-up score
     */
    public int makeUp;
    /**
     * male score
     */
    public int male;
    /**
     * mouth open score
     */
    public int mouthOpen;
    /**
     * smile score
     */
    public int smile;

    /**
     * Leaves every score at 0. FaceAnalyser.computeAttributes passes a fresh instance to the
     * native call and returns that same object.
     */
    public FaceAttributes() {
    }

    /**
     * @param glasses   glasses score
     * @param hat       hat score
     * @param makeUp    make-up score
     * @param male      male score
     * @param mouthOpen mouth open score
     * @param smile     smile score
     */
    public FaceAttributes(int glasses,
                          int hat,
                          int makeUp,
                          int male,
                          int mouthOpen,
                          int smile) {
        this.glasses = glasses;
        this.hat = hat;
        this.makeUp = makeUp;
        this.male = male;
        this.mouthOpen = mouthOpen;
        this.smile = smile;
    }

    /**
     * Field-by-field copy. A new field must be added here, to equals and to hashCode to keep the
     * three in step.
     */
    public FaceAttributes(FaceAttributes other) {
        this.glasses = other.glasses;
        this.hat = other.hat;
        this.makeUp = other.makeUp;
        this.male = other.male;
        this.mouthOpen = other.mouthOpen;
        this.smile = other.smile;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, so equals(null) returns false.
        if (!(obj instanceof FaceAttributes)) {
            return false;
        }
        FaceAttributes other = (FaceAttributes) obj;
        return this.glasses == other.glasses
                && this.hat == other.hat
                && this.makeUp == other.makeUp
                && this.male == other.male
                && this.mouthOpen == other.mouthOpen
                && this.smile == other.smile;
    }

    @Override
    public int hashCode() {
        return Objects.hash(glasses, hat, makeUp, male, mouthOpen, smile);
    }

}
