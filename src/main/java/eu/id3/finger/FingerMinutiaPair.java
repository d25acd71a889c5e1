package eu.id3.finger;

import java.util.Objects;

/**
 * A Java class that holds result of minutia pair comparison.
 *
 */
public class FingerMinutiaPair
{
  /**
   * @internal
   */
  public FingerMinutiaPair() {}

  /**
   * Creates the class and initializes it.
   *
   * @param referenceIndex Index of minutia in reference
   * @param probeIndex Index of minutia in probe
   * @param score The pair score
   */
  public FingerMinutiaPair(int referenceIndex, int probeIndex, int score)
  {
    this.referenceIndex = referenceIndex;
    this.probeIndex = probeIndex;
    this.score = score;
  }

  /**
   * This is the copy constructor.
   */
  public FingerMinutiaPair(FingerMinutiaPair other)
  {
    referenceIndex = other.referenceIndex;
    probeIndex = other.probeIndex;
    score = other.score;
  }

  /**
   * @internal
   */
  @Override
  public boolean equals(Object obj)
  {
    // This also rejects null, since instanceof is false for null. All three fields must match, so
    // pairs with the same indices but different scores are unequal.
    if (!(obj instanceof FingerMinutiaPair))
      return false;

    FingerMinutiaPair other = (FingerMinutiaPair) obj;

    return (
      this.referenceIndex == other.referenceIndex &&
      this.probeIndex == other.probeIndex &&
      this.score == other.score
    );
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(referenceIndex, probeIndex, score);
  }

  /**
   * Reference minutia index
   */
  public int referenceIndex;

  /**
   * Probe minutia index
   */
  public int probeIndex;

  /**
   * Pair score
   */
  public int score;
}
