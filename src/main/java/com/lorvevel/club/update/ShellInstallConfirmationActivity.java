package com.lorvevel.club.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import shellinstall.ShellInstallConfirmationCompanion;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles one package installer status per delivered intent and finishes itself on every path, so
 * it never stays open after a status is handled.
 */
public final class ShellInstallConfirmationActivity extends Activity {
    public static final ShellInstallConfirmationCompanion Companion = new ShellInstallConfirmationCompanion();
    private static final String TAG = "ShellInstallActivity";

    public final void handleInstallStatus(Intent intent) {
        // A missing status defaults to 1, so an intent without the extra is logged as a failure,
        // not as success.
        int intExtra = intent.getIntExtra("android.content.pm.extra.STATUS", 1);
        // -1: the installer needs the user to confirm through the supplied intent
        if (intExtra == -1) {
            Intent intent2 = (Intent) (Build.VERSION.SDK_INT >= 33 ? intent.getParcelableExtra("android.intent.extra.INTENT", Intent.class) : intent.getParcelableExtra("android.intent.extra.INTENT"));
            if (intent2 == null) {
                Log.e(TAG, "Shell install requires user action but no confirmation intent was provided");
                finish();
                return;
            }
            try {
                startActivity(intent2);
                return;
            } catch (Exception e) {
                Log.e(TAG, "Failed to start shell install confirmation", e);
                return;
            } finally {
                // Runs after the return in both try and catch, so the activity closes whether or
                // not the confirmation screen started.
                finish();
            }
        }
        if (intExtra != 0) {
            String stringExtra = intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE");
            Log.e(TAG, "Shell install failed: status=" + intExtra + " message=" + (stringExtra == null ? "" : stringExtra));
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
        // Keeps later getIntent() calls returning this newest status instead of the launch intent.
        setIntent(intent);
        handleInstallStatus(intent);
    }
}
