package eu.id3.finger;

/**
 * This class allows to compute NFIQ from images
 */
public class FingerNfiq
{
  /**
   * A stateless helper: no native object is created, and only the image's handle is passed.
   */
  static
  {
    FingerNative.loadLibraries();
  }

  /**
   * This function computes Nfiq 1 quality from the image
   * passed as a parameter.
   *
   * @param image A finger image
   * @return The Nfiq 1 quality
   */
  public static int computeNfiq1(FingerImage image) throws FingerException
  {
    int[] result = new int[1];
    // image must not be null; a native failure surfaces as FingerException.
    int ret = nComputeNfiq1(image.getHandle(), result);
    if (ret != FingerError.SUCCESS.getValue())
      throw new FingerException(ret);

    return result[0];
  }

  /**
   * @internal
   */
  static native int nComputeNfiq1(long handle, int[] result);
}
