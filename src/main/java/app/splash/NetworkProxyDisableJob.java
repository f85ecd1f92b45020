/*
 * Coroutine body that turns off the user proxy overlay for NetworkProxySettingsActivity and
 * reports the outcome on that screen. create binds a new copy to a scope, and invoke runs that
 * copy once with Unit. invokeSuspend calls disableUserOverlay on the activity's
 * ZalronoProxyManager and turns any Throwable into a Result.Failure. On success it clears busy,
 * empties the subscription URL field and passes the new status to finishWithResult. On failure it
 * clears busy and shows the save-failed message.
 */
package app.splash;

import android.text.Editable;
import android.widget.EditText;

import app.zalrono.ZalronoProxyManager;

import com.zalrono.sdk.ZalronoUserProxyStatus;
import com.funpoker.app.R;
import com.lorvevel.club.ui.NetworkProxySettingsActivity;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class NetworkProxyDisableJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object scope;
    public final NetworkProxySettingsActivity activity;

    public NetworkProxyDisableJob(NetworkProxySettingsActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        NetworkProxyDisableJob job = new NetworkProxyDisableJob(activity, continuation);
        job.scope = scope;
        return job;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Each invoke works on a new job. The value of invokeSuspend is discarded and Unit is
        // returned, since the body has no suspension point and always finishes in this call.
        NetworkProxyDisableJob job = (NetworkProxyDisableJob) create((kotlinx.coroutines.CoroutineScope) scope, (Continuation) continuation);
        Object unit = Unit.INSTANCE;
        job.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        NetworkProxySettingsActivity activity = this.activity;
        // Rethrows a failed resume value before any work starts.
        ResultKt.throwOnFailure(result);
        Object outcome;
        try {
            ZalronoProxyManager manager = activity.zalroNoProxyManager;
            if (manager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("zalroNoProxyManager");
                throw null;
            }
            outcome = manager.disableUserOverlay();
        } catch (Throwable e) {
            // The missing-manager check sits inside the try, so it also ends up here as a failure.
            outcome = ResultKt.createFailure(e);
        }
        // Any outcome that is not a Result.Failure is taken as the new proxy status.
        if (!(outcome instanceof kotlin.Result.Failure)) {
            ZalronoUserProxyStatus status = (ZalronoUserProxyStatus) outcome;
            activity.setBusy(false);
            EditText input = activity.subscriptionUrlInput;
            if (input == null) {
                // This check is outside the try, so a missing input field throws out of
                // invokeSuspend instead of showing the failure message.
                Intrinsics.throwUninitializedPropertyAccessException("subscriptionUrlInput");
                throw null;
            }
            Editable text = input.getText();
            if (text != null) {
                text.clear();
            }
            NetworkProxySettingsActivity.Companion.finishWithResult(activity, status, R.string.network_proxy_disabled);
        }
        if (outcome instanceof Result.Failure) {
            activity.setBusy(false);
            // The user sees the generic error text inside the save-failed string. The caught
            // exception's own message is not shown.
            String message = activity.getString(R.string.network_proxy_save_failed, activity.getString(R.string.network_proxy_error_generic));
            activity.showStatus(message);
        }
        return Unit.INSTANCE;
    }
}
