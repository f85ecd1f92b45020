/*
 * Checked base type for download and update-check failures; subclasses add a status code or
 * response data.
 */
package app.update;

public abstract class DownloadException extends Exception {
    public DownloadException(String message) {
        super(message);
    }
}
