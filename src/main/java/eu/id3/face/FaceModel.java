/*
 * Gives each model constant a fixed integer code for use with native code. fromValue maps a code
 * back by scanning values() in declaration order.
 */
package eu.id3.face;

public enum FaceModel {
    FACE_DETECTOR_3A(1001),
    FACE_DETECTOR_3B(1002),
    FACE_DETECTOR_3C(1003),
    FACE_DETECTOR_4A(1004),
    FACE_DETECTOR_4B(1005),
    FACE_DETECTOR_4BQ(1006),
    FACE_ENCODER_8A(1102),
    FACE_ENCODER_8B(1103),
    FACE_ENCODER_9A(1104),
    FACE_ENCODER_9B(1105),
    FACE_ENCODER_9C(1106),
    FACE_PERIOCULAR_ENCODER_2A(1152),
    FACE_ENCODING_QUALITY_ESTIMATOR_3A(1202),
    FACE_LANDMARKS_ESTIMATOR_2A(1301),
    FACE_AGE_ESTIMATOR_1A(1350),
    FACE_ATTRIBUTES_CLASSIFIER_2A(1401),
    FACE_EXPRESSION_CLASSIFIER_1A(1450),
    EYE_OPENNESS_DETECTOR_1A(1510),
    EYE_REDNESS_DETECTOR_1A(1520),
    EYE_GAZE_ESTIMATOR_2A(1531),
    FACE_BACKGROUND_UNIFORMITY_1A(1550),
    FACE_MASK_CLASSIFIER_2A(1601),
    FACE_OCCLUSION_DETECTOR_2A(1651),
    FACE_POSE_ESTIMATOR_1A(1700),
    FACE_COLOR_BASED_PAD_2A(1801),
    FACE_BLURRINESS_DETECTOR_1A(1810),
    FACE_ATTACK_SUPPORT_DETECTOR_2A(1831),
    FACE_ATTACK_SUPPORT_DETECTOR_3A(1841),
    FACE_DEPTH_BASED_PAD_2A(1850),
    FACE_BACKGROUND_SEGMENTER_1A(1870),
    FACE_SEGMENTER_2A(1871);

    private final int value;

    FaceModel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Every code is unique, so the scan finds at most one match. An unlisted code such as 1000
     * throws IllegalArgumentException instead of returning null.
     */
    public static FaceModel fromValue(int value) {
        for (FaceModel e : FaceModel.values()) {
            if (e.getValue() == value)
                return e;
        }
        throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
    }

    /**
     * Package-private. Hands this constant's own code to nGetFaceErrorMessage and returns whatever
     * string comes back.
     */
    String getMessage() {
        return nGetFaceErrorMessage(value);
    }

    static native String nGetFaceErrorMessage(int errorNumber);
}
