/*
 * Handles package install status broadcasts in the same way as the confirmation activity, but from
 * a receiver. It reads the status extra and launches the installer's confirmation intent when user
 * action is pending. Otherwise it logs success or failure with the status message.
 */
package com.lorvevel.club.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.util.Log;


import kotlin.jvm.internal.Intrinsics;

public final class ShellInstallResultReceiver extends BroadcastReceiver {
    public static final String TAG = "ShellInstallReceiver";

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // A missing status extra defaults to STATUS_FAILURE, so it is treated as a failure.
        int status = intent.getIntExtra("android.content.pm.extra.STATUS", PackageInstaller.STATUS_FAILURE);
        // -1: the installer needs the user to confirm through the supplied intent
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirmationIntent = (Intent) (Build.VERSION.SDK_INT >= 33 ? intent.getParcelableExtra("android.intent.extra.INTENT", Intent.class) : intent.getParcelableExtra("android.intent.extra.INTENT"));
            if (confirmationIntent == null) {
                Log.e(TAG, "Shell install requires user action but no confirmation intent was provided");
                // A receiver has no activity to finish, so these branches simply return.
                return;
            }
            try {
                // FLAG_ACTIVITY_NEW_TASK, needed when starting from a receiver
                confirmationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(confirmationIntent);
                return;
            } catch (Exception e) {
                Log.e(TAG, "Failed to start shell install confirmation", e);
                return;
            }
        }
        if (status != PackageInstaller.STATUS_SUCCESS) {
            String message = intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE");
            // Any status other than success or pending action lands here. A null message is
            // printed as an empty string so the log line stays well formed.
            Log.e(TAG, "Shell install failed: status=" + status + " message=" + (message == null ? "" : message));
            return;
        }
        Log.i(TAG, "Shell install completed");
    }
}
