package eu.id3.finger;

public enum FingerModel
{
  /**
   * These are fixed codes that fromValue matches exactly. An unlisted value, even one between
   * entries such as 2002, throws IllegalArgumentException.
   */
  UNDEFINED(0),
  FINGER_DETECTOR_2A(2001),
  FINGER_ENCODER_1A(2101),
  FINGER_MINUTIA_DETECTOR_3B(2202),
  FINGER_MINUTIA_ENCODER_1A(2301),
  FINGER_ALIGNER_1A(2401),
  FINGER_PAD_ISORG_1A(2501);

  private final int value;

  /**
   * @internal
   */
  FingerModel(int value)
  {
    this.value = value;
  }

  /**
   * This property gets the value of the current enum.
   */
  public int getValue()
  {
    return value;
  }

  /**
   * Get the FingerModel enum from its value.
   *
   * @param value Value. Integer value.
   */
  public static FingerModel fromValue(int value)
  {
    for (FingerModel type : FingerModel.values())
    {
      if (type.getValue() == value)
        return type;
    }

    throw new IllegalArgumentException("Unable to find the specified enum value for "+ value);
  }

  /**
   * @internal
   */
  String getMessage()
  {
    return nGetFingerErrorMessage(value);
  }

  /**
   * @internal
   */
  static native String nGetFingerErrorMessage(int errorCode);
}
