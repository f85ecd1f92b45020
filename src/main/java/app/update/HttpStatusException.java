/*
 * Download failure with a numeric status code; VersionCheckMapper fills it with either the HTTP
 * code or the API envelope code.
 */
package app.update;

import kotlin.jvm.internal.Intrinsics;

public final class HttpStatusException extends DownloadException {
    public final int statusCode;

    public HttpStatusException(int statusCode, String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
        this.statusCode = statusCode;
    }
}
