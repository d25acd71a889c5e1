package eu.id3.face;

/**
 * FaceExpression describes a deduced facial expression.
 */
public enum FaceExpression {

    /**
     * The expression cannot be deduced.
     */
    UNKNOWN(0),
    /**
     * The face shows anger.
     */
    ANGRINESS(1),
    /**
     * The face shows disgust.
     */
    DISGUST(2),
    /**
     * The face shows fear.
     */
    FEAR(3),
    /**
     * The face shows happiness.
     */
    HAPPINESS(4),
    /**
     * The face is neutral.
     */
    NEUTRALITY(5),
    /**
     * The face shows sadness.
     */
    SADNESS(6),
    /**
     * The face shows surprise.
     */
    SURPRISE(7);

    /**
     * Codes run from 0 to 7 without gaps, matching declaration order.
     */
    private final int value;

    private FaceExpression(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the corresponding enum value for a given code.
     *
     * Java note: this method is used by internal calls.
     */
    public static FaceExpression fromValue(int value) {
        // Matches on the stored code rather than the ordinal, so reordering constants keeps the
        // mapping. An unknown code throws IllegalArgumentException.
        for (FaceExpression expression : FaceExpression.values()) {
            if (expression.getValue() == value) {
                return expression;
            }
        }

        throw new IllegalArgumentException("Unable to find the specified enum value for " + value);
    }

    native static String nGetFaceErrorMessage(int errorValue);

    String getMessage() {
        return nGetFaceErrorMessage(value);
    }
}
