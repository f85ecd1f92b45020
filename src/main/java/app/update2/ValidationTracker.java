/*
 * Tracks web package versions in update_prefs: one pending-validation slot holding a single
 * version, plus per-version stable and launch-count keys, which InstallWebPackage also resets. A
 * blank version makes each method a no-op or return false. Writes use commit, so they are on disk
 * when a method returns.
 */
package app.update2;

import android.content.Context;
import android.content.SharedPreferences;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ValidationTracker {
    public final SharedPreferences prefs;

    public ValidationTracker(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.prefs = context.getSharedPreferences("update_prefs", Context.MODE_PRIVATE);
    }

    public final void clearPendingValidation(String version) {
        boolean isValidVersion;
        SharedPreferences preferences;
        android.content.SharedPreferences.Editor editor;
        isValidVersion = StringsKt.isBlank(version);
        if (!isValidVersion) {
            preferences = this.prefs;
            String pendingKey = preferences.getString("web_version_pending_validation", null);
            // The slot is cleared only when it names this version, so clearing an older version
            // cannot drop a newer pending one.
            boolean isMatch = Intrinsics.areEqual(pendingKey, version);
            if (isMatch) {
                editor = preferences.edit()
                        .remove("web_version_pending_validation");
                editor.commit();
            }
        }
    }

    public final void markPendingValidation(String version) {
        boolean stable;
        boolean isValidVersion;
        android.content.SharedPreferences.Editor editor;
        isValidVersion = StringsKt.isBlank(version);
        if (!isValidVersion) {
            // A version already flagged stable is not marked pending again.
            stable = this.isStable(version);
            if (!stable) {
                editor = this.prefs.edit()
                        .putString("web_version_pending_validation", version);
                editor.commit();
            }
        }
    }

    public final boolean isPendingValidation(String version) {
        boolean isValidVersion;
        SharedPreferences preferences;
        isValidVersion = StringsKt.isBlank(version);
        if (!isValidVersion) {
            preferences = this.prefs;
            String pendingKey = preferences.getString("web_version_pending_validation", null);
            boolean isMatch = Intrinsics.areEqual(pendingKey, version);
            if (isMatch) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public final boolean isStable(String version) {
        boolean isValidVersion;
        SharedPreferences preferences;
        isValidVersion = StringsKt.isBlank(version);
        if (!isValidVersion) {
            preferences = this.prefs;
            String stableKey = "web_version_stable_" + version;
            boolean isStable = preferences.getBoolean(stableKey, false);
            if (isStable) {
                return true;
            }
        }
        return false;
    }

    public final void clearVersionState(String version) {
        boolean isValidVersion;
        SharedPreferences preferences;
        android.content.SharedPreferences.Editor editor;
        isValidVersion = StringsKt.isBlank(version);
        if (!isValidVersion) {
            preferences = this.prefs;
            editor = preferences.edit()
                    .remove("web_version_pending_validation");
            String launchCountKey = "web_version_launch_count_" + version;
            editor = editor.remove(launchCountKey);
            String stableKey = "web_version_stable_" + version;
            editor = editor.remove(stableKey);
            editor.commit();
        }
    }
}
