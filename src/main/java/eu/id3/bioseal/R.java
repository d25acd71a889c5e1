package eu.id3.bioseal;

/**
 * Wrapper class for resource id used in bioseal library.
 */
public final class R {

    private R() {}

}
