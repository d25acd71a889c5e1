package eu.id3.face;

/**
 * Position of the subject in the image.
 */
public enum SubjectPosition
{
    /**
     * Indicates that the position of the subject's head is undefined.
     */
    UNDEFINED ( 0 ),

    /** The subject is in the good position. */
    CORRECT ( 1 ),

    /**
     * The subject is too close from the camera.
     */
    TOO_CLOSE ( 2 ),

    /**
     * The subject is too far from the camera.
     */
    TOO_FAR ( 3 ),

    /**
     * The subject is too much on the left of the image.
     * He or she should be moved towards the right.
     */
    TOO_LEFT ( 4 ),

    /**
     * The subject is too much on the right of the image.
     * He or she should be moved towards the left.
     */
    TOO_RIGHT ( 5 ),

    /**
     * The subject is too much at the top of the image.
     * He or she should be moved towards the bottom.
     */
    TOO_HIGH ( 6 ),

    /**
     * The subject is too much at the bottom of the image.
     * He or she should be moved towards the top.
     */
    TOO_LOW ( 7 );

    /**
     * Integer code shared with the native library; fromValue maps it back to a constant.
     */
    private final int value;

    SubjectPosition(int value)
    {
        this.value = value;
    }

    /**
     * Returns the integer identifier of the enum element.
     * @return integer value.
     */
    public int getValue()
    {
        return this.value;
    }

    /**
     * Returns the enum element based on the supplied integer value.
     * @param value value to look for
     * @return corresponding SubjectPosition.
     * @throws IllegalArgumentException if the value is unknown.
     */
    public static SubjectPosition fromValue(int value)
    {
        // Linear scan over all constants. An unknown code throws IllegalArgumentException rather
        // than returning null.
        for(SubjectPosition type : SubjectPosition.values())
        {
            if(type.getValue() == value)
            {
                return type;
            }
        }
        throw new IllegalArgumentException("Unable to find the specified enum value for "+value);
    }

    String getMessage()
    {
        // The text comes from the native side, looked up by this constant's integer code.
        return SubjectPosition.nGetFaceErrorMessage(this.value);
    }

    static native String nGetFaceErrorMessage(int errorCode);

}
