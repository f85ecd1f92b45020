/*
 * Click handler for the network proxy settings screen, where kind picks the action: 0 closes the
 * activity, 1 tests the entered subscription, any other value saves it. Test and save read the
 * same inputs in the same order: the enabled switch, then the URL validated by the activity, then
 * the user-only switch, which sets both mode and fallback. On valid input the activity is marked
 * busy and a ProxyTestTask or ProxySaveTask is launched in its lifecycle scope; a disabled switch
 * on save instead launches NetworkProxyDisableJob.
 */
package app.splash;

import android.text.Editable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrono.sdk.ZalronoUserProxyFallback;
import com.zalrono.sdk.ZalronoUserProxyMode;
import com.funpoker.app.R;
import com.lorvevel.club.ui.NetworkProxySettingsActivity;
import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

public final class ProxySettingsClickListener implements View.OnClickListener {
    /**
     * 0 closes, 1 tests, any other value saves; fixed for the life of the instance.
     */
    public final int kind;
    public final NetworkProxySettingsActivity activity;

    public ProxySettingsClickListener(NetworkProxySettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        // Substituted when the input has no text, so validateSubscriptionUrl never receives null.
        String emptyInput = "";
        switch (kind) {
            case 0:
                // Throws if the listener was built with a null activity.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.finish();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                CompoundButton enabledSwitch = activity.enabledSwitch;
                // enabledSwitch is set up after construction; reading it before then throws
                // UninitializedPropertyAccessException, and the throw null after it is never
                // reached.
                if (enabledSwitch == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("enabledSwitch");
                    throw null;
                }
                // When testing with the switch off, only a disabled status message is shown; no
                // task runs and busy stays unchanged.
                if (!enabledSwitch.isChecked()) {
                    String disabledText = activity.getString(R.string.network_proxy_status_disabled);
                    Intrinsics.checkNotNullExpressionValue(disabledText, "getString(...)");
                    activity.showStatus(disabledText);
                    return;
                }
                String url;
                try {
                    EditText urlInput = activity.subscriptionUrlInput;
                    if (urlInput == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("subscriptionUrlInput");
                        throw null;
                    }
                    Editable text = urlInput.getText();
                    String input = text != null ? text.toString() : null;
                    // validateSubscriptionUrl either returns the URL to use or throws
                    // IllegalArgumentException.
                    url = activity.validateSubscriptionUrl(input != null ? input : emptyInput);
                } catch (IllegalArgumentException e) {
                    // A rejected URL shows the exception message as the input's error and returns
                    // before setBusy, so nothing starts and the screen is not marked busy.
                    TextView errorField = activity.subscriptionUrlInput;
                    if (errorField == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("subscriptionUrlInput");
                        throw null;
                    }
                    errorField.setError(e.getMessage());
                    return;
                }
                CompoundButton modeSwitch = activity.modeUserOnly;
                if (modeSwitch == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("modeUserOnly");
                    throw null;
                }
                // Mode and fallback both follow the single modeUserOnly switch: checked gives
                // USER_ONLY with FAIL_CLOSED, unchecked gives PREFER_USER with ZALRONO_ENTRIES.
                ZalronoUserProxyMode mode = modeSwitch.isChecked() ? ZalronoUserProxyMode.USER_ONLY : ZalronoUserProxyMode.PREFER_USER;
                // A second read of modeUserOnly; no separate fallback switch is consulted.
                CompoundButton fallbackSwitch = activity.modeUserOnly;
                if (fallbackSwitch == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("modeUserOnly");
                    throw null;
                }
                ZalronoUserProxyFallback fallback = (fallbackSwitch.isChecked() ? ZalronoUserProxyFallback.FAIL_CLOSED : ZalronoUserProxyFallback.ZALRONO_ENTRIES);
                // Busy is set before launch so the screen is marked busy as soon as the task is
                // scheduled; this listener never clears it.
                activity.setBusy(true);
                // The job runs in the activity's lifecycle scope, so it is cancelled when that
                // lifecycle is destroyed; EmptyCoroutineContext keeps the scope's own dispatcher
                // and DEFAULT schedules it at once.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ProxyTestTask(activity, url, mode, fallback));
                return;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                CompoundButton saveEnabledSwitch = activity.enabledSwitch;
                if (saveEnabledSwitch == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("enabledSwitch");
                    throw null;
                }
                // On save, a disabled switch skips URL validation entirely, e.g. an unchecked
                // switch with blank or invalid input still launches NetworkProxyDisableJob.
                if (!saveEnabledSwitch.isChecked()) {
                    activity.setBusy(true);
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new NetworkProxyDisableJob(activity, null));
                    return;
                }
                String saveUrl;
                try {
                    EditText saveUrlInput = activity.subscriptionUrlInput;
                    if (saveUrlInput == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("subscriptionUrlInput");
                        throw null;
                    }
                    Editable saveText = saveUrlInput.getText();
                    String saveInput = saveText != null ? saveText.toString() : null;
                    // Same validation as the test path; a rejection sets the error text and
                    // returns without saving.
                    saveUrl = activity.validateSubscriptionUrl(saveInput != null ? saveInput : emptyInput);
                } catch (IllegalArgumentException e) {
                    TextView saveErrorField = activity.subscriptionUrlInput;
                    if (saveErrorField == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("subscriptionUrlInput");
                        throw null;
                    }
                    saveErrorField.setError(e.getMessage());
                    return;
                }
                CompoundButton saveModeSwitch = activity.modeUserOnly;
                if (saveModeSwitch == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("modeUserOnly");
                    throw null;
                }
                ZalronoUserProxyMode saveMode = saveModeSwitch.isChecked() ? ZalronoUserProxyMode.USER_ONLY : ZalronoUserProxyMode.PREFER_USER;
                CompoundButton saveFallbackSwitch = activity.modeUserOnly;
                if (saveFallbackSwitch == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("modeUserOnly");
                    throw null;
                }
                ZalronoUserProxyFallback saveFallback = (saveFallbackSwitch.isChecked() ? ZalronoUserProxyFallback.FAIL_CLOSED : ZalronoUserProxyFallback.ZALRONO_ENTRIES);
                activity.setBusy(true);
                // Receives the validated URL, not the raw text, so whatever
                // validateSubscriptionUrl returned is what gets saved.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ProxySaveTask(activity, saveUrl, saveMode, saveFallback));
                return;
        }
    }
}
