package app.network;

import com.lorvevel.club.MainActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Receives a Boolean outcome for the action, together with the network event id captured when
 * the callback was created.
 */
public final class ActivityCallbackLambda extends Lambda implements Function1 {
    public final MainActivity activity;
    public final long eventId;
    public final String action;

    public ActivityCallbackLambda(long eventId, MainActivity mainActivity, String action) {
        super(1);
        this.eventId = eventId;
        this.activity = mainActivity;
        this.action = action;
    }

    @Override
    public final Object invoke(Object p) {
        boolean succeeded = ((Boolean) p).booleanValue();
        // The pending task becomes active only on success and only if this callback still belongs
        // to the pending task. Stale callbacks just report.
        if (succeeded && this.eventId == this.activity.recoveryAt) {
            MainActivity mainActivity = this.activity;
            mainActivity.setLastNetworkEventId(mainActivity.recoveryAt);
        }
        // dispatchNetworkRecoveryResult runs for every outcome, true or false.
        this.activity.dispatchNetworkRecoveryResult(this.action, succeeded);
        return Unit.INSTANCE;
    }
}
