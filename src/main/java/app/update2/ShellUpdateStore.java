package app.update2;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvevel.club.network.http.ShellVersionCheckResponse;

/**
 * Persists the last shell-update check in the shell_update_status preferences file, with the keys
 * that ResourceUpdateStore uses.
 */
public final class ShellUpdateStore {
    public final SharedPreferences prefs;

    public ShellUpdateStore(Context context) {
        this.prefs = context.getSharedPreferences("shell_update_status", Context.MODE_PRIVATE);
    }

    /** available is always stored as true; clearing the preferences resets it. */
    public final void save(ShellVersionCheckResponse info) {
        prefs.edit()
                .putBoolean("available", true)
                .putString("version", info.version)
                .putLong("size", info.size)
                .putBoolean("mandatory", info.mandatory)
                .putString("release_notes", info.releaseNotes)
                .putLong("checked_at", System.currentTimeMillis())
                .apply();
    }

    /** Missing keys read as false, "" and 0. */
    public final ShellUpdateStatus getStatus() {
        String version = prefs.getString("version", "");
        String releaseNotes = prefs.getString("release_notes", "");
        return new ShellUpdateStatus(prefs.getBoolean("available", false), version == null ? "" : version, prefs.getLong("size", 0L),
                prefs.getBoolean("mandatory", false), releaseNotes == null ? "" : releaseNotes, prefs.getLong("checked_at", 0L));
    }
}
