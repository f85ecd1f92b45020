/*
 * Persists the latest resource update check in the resource_update_status preferences file. save
 * records a response with available=true and the current time, and clear removes the same seven
 * keys. saveDownloadPageUrl touches only the URL, and getStatus reads every key back with
 * defaults. Writes go through apply, so they become visible to later reads at once but reach disk
 * asynchronously.
 */
package app.update2;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvevel.club.network.http.VersionCheckResponse;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ResourceUpdateStore {
    public final SharedPreferences prefs;

    /**
     * Each instance opens the same named file, so stores built from any context of the app share
     * one set of values.
     */
    public ResourceUpdateStore(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.prefs = context.getSharedPreferences("resource_update_status", Context.MODE_PRIVATE);
    }

    public final void clear() {
        SharedPreferences preferences;
        android.content.SharedPreferences.Editor editor;
        preferences = this.prefs;
        editor = preferences.edit()
                .remove("available")
                .remove("version")
                .remove("size")
                .remove("mandatory")
                .remove("release_notes")
                .remove("download_page_url")
                .remove("checked_at");
        editor.apply();
    }

    public final void save(VersionCheckResponse info) {
        SharedPreferences preferences;
        android.content.SharedPreferences.Editor editor;
        Intrinsics.checkNotNullParameter(info, "info");
        preferences = this.prefs;
        // available is written as true unconditionally, so getStatus reports an update for any
        // saved response until clear runs.
        editor = preferences.edit()
                .putBoolean("available", true)
                .putString("version", info.getVersion())
                .putLong("size", info.getSize())
                .putBoolean("mandatory", info.getMandatory())
                .putString("release_notes", info.getReleaseNotes())
                .putString("download_page_url", info.getDownloadPageUrl());
        // checked_at is the device's wall-clock time at saving, not a value taken from the
        // response.
        editor = editor.putLong("checked_at", System.currentTimeMillis());
        editor.apply();
    }

    public final ResourceUpdateStatus getStatus() {
        String version;
        long size;
        boolean mandatory;
        String releaseNotes;
        String downloadPageUrl;
        long checkedAt;

        long DEFAULT_SIZE = 0L;
        String EMPTY_STRING = "";
        long DEFAULT_TIME = 0;

        SharedPreferences preferences = this.prefs;
        boolean DEFAULT_AVAILABLE = false;
        // Missing keys fall back to false, 0 or empty, so a cleared or never-written store yields
        // available=false, size 0 and checkedAt 0.
        boolean hasAvailable = preferences.getBoolean("available", DEFAULT_AVAILABLE);
        version = preferences.getString("version", EMPTY_STRING);
        // Null results are mapped to empty strings, so the returned status never holds null text.
        String safeVersion = version == null ? EMPTY_STRING : version;
        size = preferences.getLong("size", DEFAULT_SIZE);
        mandatory = preferences.getBoolean("mandatory", DEFAULT_AVAILABLE);
        releaseNotes = preferences.getString("release_notes", EMPTY_STRING);
        String safeReleaseNotes = releaseNotes == null ? EMPTY_STRING : releaseNotes;
        downloadPageUrl = preferences.getString("download_page_url", EMPTY_STRING);
        String safeDownloadPageUrl = downloadPageUrl == null ? EMPTY_STRING : downloadPageUrl;
        checkedAt = preferences.getLong("checked_at", DEFAULT_TIME);
        return new ResourceUpdateStatus(hasAvailable, safeVersion, size, mandatory, safeReleaseNotes, safeDownloadPageUrl, checkedAt);
    }

    /**
     * Writes only the download page URL. When StringsKt.isBlank returns true for it, the key is removed
     * instead, and getStatus() then yields "".
     */
    public final void saveDownloadPageUrl(VersionCheckResponse info) {
        boolean requiresBrowserFallback;
        SharedPreferences preferences;
        android.content.SharedPreferences.Editor editor;
        SharedPreferences.Editor removed;
        Intrinsics.checkNotNullParameter(info, "info");
        preferences = this.prefs;
        editor = preferences.edit();
        // isBlank also treats whitespace-only URLs such as two spaces as absent.
        requiresBrowserFallback = StringsKt.isBlank(info.getDownloadPageUrl());
        if (requiresBrowserFallback) {
            removed = editor.remove("download_page_url");
        } else {
            removed = editor.putString("download_page_url", info.getDownloadPageUrl());
        }
        removed.apply();
    }
}
