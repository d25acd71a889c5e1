package eu.id3.face;

import java.util.Objects;

/**
 * Head orientation as three angles in radians; for example, a yaw of 0.5236 is about 30 degrees.
 */
public class FacePose {

    /**
     * Pitch field of this instance (rotation about the horizontal axis using the
     * center of the face as pivot), in radians.
     */
    public float pitch;

    /**
     * Roll field of this instance (rotation about the depth axis using the center
     * of the face as pivot), in radians.
     */
    public float roll;

    /**
     * Yaw field of this instance (rotation about the vertical axis using the
     * center of the face as pivot), in radians.
     */
    public float yaw;

    /**
     * Creates a new instance.
     */
    public FacePose() {
    }

    /**
     * Creates a new instance from the specified parameters.
     *
     * @param pitch pitch field of this instance (rotation about the horizontal
     *              axis using the center of the face as pivot), in radians.
     * @param roll  roll field of this instance (rotation about the depth axis using
     *              the center of the face as pivot), in radians.
     * @param yaw   yaw field of this instance (rotation about the vertical axis using
     *              the center of the face as pivot), in radians
     */
    public FacePose(float pitch, float roll, float yaw) {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
    }

    /**
     * Creates a new instance from the specified instance.
     *
     * @param pose instance to copy.
     */
    public FacePose(FacePose pose) {
        // Copies the three float angles, so later writes to pose do not affect this instance.
        this.pitch = pose.pitch;
        this.roll = pose.roll;
        this.yaw = pose.yaw;
    }

    /**
     * Check every field.
     *
     * @param obj object to compare to.
     * @return object equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FacePose)) {
            return false;
        }
        FacePose pose = (FacePose) obj;
        // Floats are compared exactly, so poses that differ only by rounding are unequal. A pose
        // holding NaN is never equal to itself.
        return pitch == pose.pitch && roll == pose.roll && yaw == pose.yaw;
    }

    @Override
    public int hashCode() {
        // Adding 0f turns -0.0 into 0.0, which equals treats as the same value.
        return Objects.hash(pitch + 0f, roll + 0f, yaw + 0f);
    }
}
