package eu.id3.face;

import java.util.Objects;

/**
 * Plain holder of four occlusion scores. The fields are public and mutable, so callers share one
 * instance unless they copy it with the copy constructor.
 */
public class FaceOcclusionScores {

    /**
     * Left eye occlusion score.
     */
    public int leftEyeOcclusionScore;

    /**
     * Mouth occlusion score.
     */
    public int mouthOcclusionScore;

    /**
     * Nose occlusion score.
     */
    public int noseOcclusionScore;

    /**
     * Right eye occlusion score.
     */
    public int rightEyeOcclusionScore;

    /**
     * Creates a new instance.
     */
    public FaceOcclusionScores() {
    }

    /**
     * Creates a new instance from the specified parameters.
     *
     * @param leftEyeOcclusion  left eye occlusion score.
     * @param mouthOcclusion    mouth occlusion score.
     * @param noseOcclusion     nose occlusion score.
     * @param rightEyeOcclusion right eye occlusion score.
     */
    public FaceOcclusionScores(
            int leftEyeOcclusion,
            int mouthOcclusion,
            int noseOcclusion,
            int rightEyeOcclusion

    ) {
        this.leftEyeOcclusionScore = leftEyeOcclusion;
        this.mouthOcclusionScore = mouthOcclusion;
        this.noseOcclusionScore = noseOcclusion;
        this.rightEyeOcclusionScore = rightEyeOcclusion;
    }

    /**
     * Creates a new instance from the specified instance.
     *
     * @param ocs instance to copy.
     */
    public FaceOcclusionScores(FaceOcclusionScores ocs) {
        // Copies each int score, so later writes to ocs do not affect this instance.
        this.leftEyeOcclusionScore = ocs.leftEyeOcclusionScore;
        this.mouthOcclusionScore = ocs.mouthOcclusionScore;
        this.noseOcclusionScore = ocs.noseOcclusionScore;
        this.rightEyeOcclusionScore = ocs.rightEyeOcclusionScore;
    }

    /**
     * Check every field.
     *
     * @param obj object to compare to.
     * @return object equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FaceOcclusionScores)) {
            return false;
        }
        FaceOcclusionScores ocs = (FaceOcclusionScores) obj;
        // Two instances are equal only when all four scores match exactly.
        return leftEyeOcclusionScore == ocs.leftEyeOcclusionScore &&
                mouthOcclusionScore == ocs.mouthOcclusionScore &&
                noseOcclusionScore == ocs.noseOcclusionScore &&
                rightEyeOcclusionScore == ocs.rightEyeOcclusionScore ;
    }

    @Override
    public int hashCode() {
        return Objects.hash(leftEyeOcclusionScore, mouthOcclusionScore, noseOcclusionScore, rightEyeOcclusionScore);
    }
}
