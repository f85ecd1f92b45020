/*
 * Checked IOException raised when a partial-content response is malformed or inconsistent.
 */
package app.update;

import java.io.IOException;

public final class ContentRangeException extends IOException {
    public ContentRangeException(String message) {
        super(message);
    }
}
