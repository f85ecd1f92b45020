package app.update;

/**
 * Carries a status code and a message. Callers pass either the HTTP status or the API code.
 */
public final class HttpStatusException extends DownloadException {
    public final int statusCode;

    public HttpStatusException(int statusCode, String message) {
        super(message);
        y4.b_2.R("message", message);
        this.statusCode = statusCode;
    }
}
