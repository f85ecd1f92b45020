package app.update2;

/**
 * Thrown when this app may not install packages yet; the settings screen that allows it has been
 * opened.
 */
public final class UnknownSourcesException extends RuntimeException {
    public UnknownSourcesException() {
        super("Installing unknown apps is not allowed for this app");
    }
}
