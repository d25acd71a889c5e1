package eu.id3.finger;

/**
 * This class defines thresholds to check results from
 * {@link FingerMatcher#compareTemplates(FingerTemplate, FingerTemplate)}.
 *
 */
public enum FingerMatcherThreshold
{
  /**
   * These are thresholds for compareTemplates scores. Each step down the list adds 1000 while the
   * number in the name grows tenfold, from 2000 for FMR100 to 10000 for FMR10000000000.
   */
  FMR100(2000),
  FMR1000(3000),
  FMR10000(4000),
  FMR100000(5000),
  FMR1000000(6000),
  FMR10000000(7000),
  FMR100000000(8000),
  FMR1000000000(9000),
  FMR10000000000(10000);

  private final int value;

  /**
   * @internal
   */
  FingerMatcherThreshold(int value)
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
   * Get the FingerMatcherThreshold enum from its value.
   *
   * @param value Value. Integer value.
   */
  public static FingerMatcherThreshold fromValue(int value)
  {
    // Only exact values map back; 4500, for example, throws IllegalArgumentException.
    for (FingerMatcherThreshold type : FingerMatcherThreshold.values())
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
