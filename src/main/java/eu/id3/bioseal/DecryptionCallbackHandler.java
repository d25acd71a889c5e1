package eu.id3.bioseal;

/**
 * Decryption callback functional interface.
 * 
 * It receives the user data and the decryption arguments.
 * 
 */
@FunctionalInterface
public interface DecryptionCallbackHandler {

  /**
   * The single abstract method lets a lambda or method reference serve as the handler.
   */
  public int callback(final Object userdata, final DecryptionArgs decryptionArgs);
}
