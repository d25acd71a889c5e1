package eu.id3.face;

/**
 * Tracking status of a face.
 */
public enum TrackingStatus
{
    /** No recorded status. */
    NONE ( 0 ),

    /**
     * Initialisation of the tracker.
     */
    INITIALIZED ( 1 ),

    /**
     * Confirmed identity of the tracked face.
     */
    CONFIRMED( 2 ),

    /**
     * Lost identity of the tracked face.
     */
    TEMPORARY_LOST ( 3 ),

    /**
     * Unassigned identity of the tracked face.
     */
    DELETED ( 4 );

    /**
     * Integer code exchanged with the native library and mapped back through fromValue.
     */
    private final int value;

    private TrackingStatus(int value)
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
     * @param value 	value to look for.
     * @return corresponding TrackingStatus.
     * @throws IllegalArgumentException if the value is unknown.
     */
    public static TrackingStatus fromValue(int value)
    {
        // Codes outside 0 to 4 throw IllegalArgumentException rather than returning null.
        for(TrackingStatus type : TrackingStatus.values())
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
        // Looks up the native message text by this status code.
        return TrackingStatus.nGetFaceErrorMessage(this.value);
    }


    static native String nGetFaceErrorMessage(int errorCode);

}
