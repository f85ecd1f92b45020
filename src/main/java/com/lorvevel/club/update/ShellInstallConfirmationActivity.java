/*
 * Turns the status of a package install session, delivered as an intent extra, into an on-screen
 * confirmation or a log line, then closes itself. Both onCreate and onNewIntent pass their intent
 * to handleInstallStatus. It starts the confirmation intent for a pending-action status and
 * finishes the activity on every path.
 */
package com.lorvevel.club.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;


import kotlin.jvm.internal.Intrinsics;

public final class ShellInstallConfirmationActivity extends Activity {
    private static final String TAG = "ShellInstallActivity";

    /**
     * A missing status extra defaults to STATUS_FAILURE, so an intent without it is logged as a
     * failed install.
     */
    public final void handleInstallStatus(Intent intent) {
        int status = intent.getIntExtra("android.content.pm.extra.STATUS", PackageInstaller.STATUS_FAILURE);
        // -1: the installer needs the user to confirm through the supplied intent
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // API 33 and later use the typed getParcelableExtra overload, and older releases fall
            // back to the untyped one, cast to Intent.
            Intent confirmationIntent = (Intent) (Build.VERSION.SDK_INT >= 33 ? intent.getParcelableExtra("android.intent.extra.INTENT", Intent.class) : intent.getParcelableExtra("android.intent.extra.INTENT"));
            if (confirmationIntent == null) {
                Log.e(TAG, "Shell install requires user action but no confirmation intent was provided");
                finish();
                return;
            }
            try {
                startActivity(confirmationIntent);
                return;
            } catch (Exception e) {
                Log.e(TAG, "Failed to start shell install confirmation", e);
                return;
            } finally {
                finish();
            }
        }
        if (status != PackageInstaller.STATUS_SUCCESS) {
            String message = intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE");
            Log.e(TAG, "Shell install failed: status=" + status + " message=" + (message == null ? "" : message));
        } else {
            Log.i(TAG, "Shell install completed");
        }
        finish();
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        Intrinsics.checkNotNullExpressionValue(intent, "getIntent(...)");
        handleInstallStatus(intent);
    }

    @Override // android.app.Activity
    public final void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent instead of the one that
        // created the activity.
        setIntent(intent);
        handleInstallStatus(intent);
    }
}
