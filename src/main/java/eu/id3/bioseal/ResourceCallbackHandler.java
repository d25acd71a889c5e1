package eu.id3.bioseal;

/// The callback that will be invoked when a resource is required.
@FunctionalInterface
public interface ResourceCallbackHandler {
    /**
     * This is the single abstract method, so a lambda or method reference can serve as the
     * handler.
     */
    int callback(Object user, ResourceCallbackArgs args);
}
