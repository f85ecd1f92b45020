/*
 * Failure raised when the shell version check receives envelope code 1001; it carries the server's
 * message.
 */
package app.update;

public final class ServerErrorException extends DownloadException {
    public ServerErrorException(String message) {
        super(message);
    }
}
