/*
 * Click handler shared by two SplashActivity buttons, with type choosing the action. Type 0 sets
 * zalronoConnecting, cancels and drops the startup job, and opens NetworkProxySettingsActivity
 * through resultLauncher. Any other type retries startup. It hides the reconnect button and
 * launches a ZalronoRecoveryTask in the activity's lifecycle scope. The new job is stored in
 * startupJob, so a second tap while that job is active does nothing.
 */
package app.splash;

import android.content.Intent;
import android.view.View;

import com.lorvevel.club.ui.NetworkProxySettingsActivity;
import com.lorvevel.club.ui.SplashActivity;
import kotlin.jvm.internal.Intrinsics;
import java.util.concurrent.CancellationException;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

public final class SplashClickListener implements View.OnClickListener {
    private final int type;
    private final SplashActivity activity;

    public SplashClickListener(SplashActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                // The startup job is cancelled right away and its reference dropped, so a later retry
                // starts a new ZalronoRecoveryTask.
                activity.zalronoConnecting = true;
                kotlinx.coroutines.Job job = activity.startupJob;
                if (job != null) {
                    job.cancel((CancellationException) null);
                }

                activity.startupJob = null;
                Intent intent = new Intent(activity, NetworkProxySettingsActivity.class);
                // Launching through resultLauncher lets the activity receive the settings screen's
                // result.
                activity.resultLauncher.launch(intent);
                break;
            }
            default: {
                // Once launched is true, retry taps are ignored entirely.
                if (!activity.launched) {
                    kotlinx.coroutines.Job job = activity.startupJob;
                    // A retry starts only before launch, and only when there is no startup job or
                    // its isActive() is false.
                    if (job == null || !job.isActive()) {
                        View reconnectButton = activity.zalroNoReconnectButton;
                        if (reconnectButton == null) {
                            // The button must already be assigned; if it is not, the click throws
                            // instead of starting a job.
                            Intrinsics.throwUninitializedPropertyAccessException("zalroNoReconnectButton");
                            throw null;
                        }

                        reconnectButton.setVisibility(View.GONE);
                        // The job lives in the lifecycle scope, so it is cancelled when the
                        // activity is destroyed.
                        activity.startupJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ZalronoRecoveryTask(activity));
                    }
                }
            }
        }
    }
}
