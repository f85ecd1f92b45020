package app.splash;

import android.text.Editable;
import android.widget.EditText;

import app.zalrono.ZalronoProxyManager;

import com.zalrono.sdk.ZalronoUserProxyStatus;
import com.funpoker.app.R;
import com.lorvevel.club.ui.NetworkProxySettingsActivity;

/**
 * Coroutine body that turns off the proxy for the settings screen and reports success or failure
 * there.
 */
public final class NetworkProxyDisableJob extends x4.h_2 implements d5.p_2 {
    public Object scope;
    public final NetworkProxySettingsActivity activity;

    public NetworkProxyDisableJob(NetworkProxySettingsActivity activity, v4.e_2 continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final v4.e_2 create(Object scope, v4.e_2 continuation) {
        NetworkProxyDisableJob job = new NetworkProxyDisableJob(activity, continuation);
        job.scope = scope;
        return job;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Each invoke builds a fresh job through create, runs it and returns the unit value.
        NetworkProxyDisableJob job = (NetworkProxyDisableJob) create((kotlinx.coroutines.CoroutineScope) scope, (v4.e_2) continuation);
        Object unit = r4.v_2.a;
        job.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        NetworkProxySettingsActivity activity = this.activity;
        y4.b_2.G1(result);
        Object outcome;
        try {
            // The null branch throws inside the try, so a missing manager ends in the catch like a
            // failing disableProxy.
            ZalronoProxyManager manager = activity.zalroNoProxyManager;
            if (manager == null) {
                y4.b_2.H1("zalroNoProxyManager");
                throw null;
            }
            outcome = manager.disableUserOverlay();
        } catch (Throwable e) {
            outcome = y4.b_2.k0(e);
        }
        // Any outcome that is not a Result.Failure is taken as the new proxy status.
        if (!(outcome instanceof kotlin.Result.Failure)) {
            ZalronoUserProxyStatus status = (ZalronoUserProxyStatus) outcome;
            activity.setBusy(false);
            EditText input = activity.subscriptionUrlInput;
            // This check lies outside the try, so a missing input is not turned into the failure
            // message.
            if (input == null) {
                y4.b_2.H1("subscriptionUrlInput");
                throw null;
            }
            Editable text = input.getText();
            if (text != null) {
                text.clear();
            }
            // The subscription URL is cleared before the disabled status is applied.
            NetworkProxySettingsActivity.Companion.finishWithResult(activity, status, R.string.network_proxy_disabled);
        }
        if (r4.h_2.a(outcome) != null) {
            activity.setBusy(false);
            String message = activity.getString(R.string.network_proxy_save_failed, activity.getString(R.string.network_proxy_error_generic));
            activity.showStatus(message);
        }
        return r4.v_2.a;
    }
}
