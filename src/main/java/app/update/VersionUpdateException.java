/*
 * Failure for API code 5010 that carries the envelope's version data with the message; the data is
 * null when the envelope had none.
 */
package app.update;

import com.lorvevel.club.network.http.ShellVersionCheckResponse;
import kotlin.jvm.internal.Intrinsics;

public final class VersionUpdateException extends DownloadException {
    public final ShellVersionCheckResponse versionCheckResponse;

    public VersionUpdateException(String message, ShellVersionCheckResponse versionCheckResponse) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
        this.versionCheckResponse = versionCheckResponse;
    }
}
