package app.update;

import com.lorvevel.club.network.http.ShellVersionCheckResponse;

/**
 * Thrown for API code 5010; it keeps the returned version data for the caller.
 */
public final class VersionUpdateException extends DownloadException {
    public final ShellVersionCheckResponse versionCheckResponse;

    public VersionUpdateException(String message, ShellVersionCheckResponse versionCheckResponse) {
        super(message);
        y4.b_2.R("message", message);
        this.versionCheckResponse = versionCheckResponse;
    }
}
