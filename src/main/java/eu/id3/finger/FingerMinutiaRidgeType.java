package eu.id3.finger;

/**
 * This class defines whether the minutia is a ridge ending, bifurcation...
 *
 */
public enum FingerMinutiaRidgeType
{
  /**
   * These integers are the codes exchanged with native code through getRidgeType and setRidgeType.
   * fromValue throws IllegalArgumentException for any other code, such as 3.
   */
  UNKNOWN(0),
  ENDING(1),
  BIFURCATION(2);

  private final int value;

  /**
   * @internal
   */
  FingerMinutiaRidgeType(int value)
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
   * Get the FingerMinutiaRidgeType enum from its value.
   *
   * @param value Value. Integer value.
   */
  public static FingerMinutiaRidgeType fromValue(int value)
  {
    for (FingerMinutiaRidgeType type : FingerMinutiaRidgeType.values())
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
