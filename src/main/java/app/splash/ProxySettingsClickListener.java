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

/**
 * One listener type for three buttons: kind 0 closes the screen, 1 tests the proxy, and any other
 * value saves it.
 */
public final class ProxySettingsClickListener implements View.OnClickListener {
    public final int kind;
    public final NetworkProxySettingsActivity activity;

    public ProxySettingsClickListener(NetworkProxySettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        // Substituted when the input has no text, so validateUrl never receives null.
        String emptyInput = "";
        NetworkProxySettingsActivity networkProxySettingsActivity = this.activity;
        switch (kind) {
            case 0:
                NetworkProxySettingsActivity.Companion networkProxyCompanion = NetworkProxySettingsActivity.Companion;
                Intrinsics.checkNotNullParameter(networkProxySettingsActivity, "this$0");
                networkProxySettingsActivity.finish();
                return;
            case 1:
                NetworkProxySettingsActivity.Companion networkProxyCompanion2 = NetworkProxySettingsActivity.Companion;
                Intrinsics.checkNotNullParameter(networkProxySettingsActivity, "this$0");
                CompoundButton compoundButton = networkProxySettingsActivity.enabledSwitch;
                if (compoundButton == null) {
                    // A view that is not yet bound ends the click with an exception.
                    Intrinsics.throwUninitializedPropertyAccessException("enabledSwitch");
                    throw null;
                }
                // With the proxy disabled, a test only shows the disabled status and starts no
                // job.
                if (!compoundButton.isChecked()) {
                    String string = networkProxySettingsActivity.getString(R.string.network_proxy_status_disabled);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    networkProxySettingsActivity.showStatus(string);
                    return;
                }
                String validateUrl;
                try {
                    EditText editText = networkProxySettingsActivity.subscriptionUrlInput;
                    if (editText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("subscriptionUrlInput");
                        throw null;
                    }
                    Editable text = editText.getText();
                    String input = text != null ? text.toString() : null;
                    // validateUrl either returns the URL to use or throws
                    // IllegalArgumentException.
                    validateUrl = networkProxySettingsActivity.validateSubscriptionUrl(input != null ? input : emptyInput);
                } catch (IllegalArgumentException e) {
                    TextView textView = networkProxySettingsActivity.subscriptionUrlInput;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("subscriptionUrlInput");
                        throw null;
                    }
                    // A rejected URL is shown as an error on the field, and nothing else changes;
                    // the busy state is not set.
                    textView.setError(e.getMessage());
                    return;
                }
                CompoundButton compoundButton2 = networkProxySettingsActivity.modeUserOnly;
                if (compoundButton2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("modeUserOnly");
                    throw null;
                }
                // Mode and fallback both follow the single modeUserOnly switch: checked gives
                // USER_ONLY with FAIL_CLOSED, unchecked gives PREFER_USER with ZALRONO_ENTRIES.
                ZalronoUserProxyMode zalronoUserProxyMode = compoundButton2.isChecked() ? ZalronoUserProxyMode.USER_ONLY : ZalronoUserProxyMode.PREFER_USER;
                CompoundButton compoundButton3 = networkProxySettingsActivity.modeUserOnly;
                if (compoundButton3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("modeUserOnly");
                    throw null;
                }
                ZalronoUserProxyFallback zalronoUserProxyFallback = (compoundButton3.isChecked() ? ZalronoUserProxyFallback.FAIL_CLOSED : ZalronoUserProxyFallback.ZALRONO_ENTRIES);
                // Busy is set before the job is launched, so the UI is marked busy even if the job
                // finishes quickly.
                networkProxySettingsActivity.setBusy(true);
                // The test job receives the validated URL, not the raw input.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(networkProxySettingsActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ProxyTestTask(networkProxySettingsActivity, validateUrl, zalronoUserProxyMode, zalronoUserProxyFallback));
                return;
            default:
                NetworkProxySettingsActivity.Companion networkProxyCompanion3 = NetworkProxySettingsActivity.Companion;
                Intrinsics.checkNotNullParameter(networkProxySettingsActivity, "this$0");
                CompoundButton compoundButton4 = networkProxySettingsActivity.enabledSwitch;
                if (compoundButton4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("enabledSwitch");
                    throw null;
                }
                // With the proxy disabled, saving launches the disable job directly and skips URL
                // validation, so an invalid URL does not block disabling.
                if (!compoundButton4.isChecked()) {
                    networkProxySettingsActivity.setBusy(true);
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(networkProxySettingsActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new NetworkProxyDisableJob(networkProxySettingsActivity, null));
                    return;
                }
                String validateUrl2;
                try {
                    EditText editText2 = networkProxySettingsActivity.subscriptionUrlInput;
                    if (editText2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("subscriptionUrlInput");
                        throw null;
                    }
                    Editable text2 = editText2.getText();
                    String input2 = text2 != null ? text2.toString() : null;
                    // Same validation as the test path, with empty input mapped to "".
                    validateUrl2 = networkProxySettingsActivity.validateSubscriptionUrl(input2 != null ? input2 : emptyInput);
                } catch (IllegalArgumentException e2) {
                    TextView textView2 = networkProxySettingsActivity.subscriptionUrlInput;
                    if (textView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("subscriptionUrlInput");
                        throw null;
                    }
                    textView2.setError(e2.getMessage());
                    return;
                }
                CompoundButton compoundButton5 = networkProxySettingsActivity.modeUserOnly;
                if (compoundButton5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("modeUserOnly");
                    throw null;
                }
                // Same switch-to-policy mapping as the test path; the two must stay in step.
                ZalronoUserProxyMode zalronoUserProxyMode2 = compoundButton5.isChecked() ? ZalronoUserProxyMode.USER_ONLY : ZalronoUserProxyMode.PREFER_USER;
                CompoundButton compoundButton6 = networkProxySettingsActivity.modeUserOnly;
                if (compoundButton6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("modeUserOnly");
                    throw null;
                }
                ZalronoUserProxyFallback zalronoUserProxyFallback2 = (compoundButton6.isChecked() ? ZalronoUserProxyFallback.FAIL_CLOSED : ZalronoUserProxyFallback.ZALRONO_ENTRIES);
                networkProxySettingsActivity.setBusy(true);
                // The save job gets the same arguments the test job would get.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(networkProxySettingsActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ProxySaveTask(networkProxySettingsActivity, validateUrl2, zalronoUserProxyMode2, zalronoUserProxyFallback2));
                return;
        }
    }
}
