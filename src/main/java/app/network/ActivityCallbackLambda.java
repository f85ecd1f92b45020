package app.network;

import com.lorvevel.club.MainActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Receives a Boolean outcome for the action, together with the task id captured when the callback
 * was created.
 */
public final class ActivityCallbackLambda extends Lambda implements Function1 {
    public final MainActivity this$0;
    public final long payload;
    public final String action;

    public ActivityCallbackLambda(long payload, MainActivity mainActivity, String action) {
        super(1);
        this.payload = payload;
        this.this$0 = mainActivity;
        this.action = action;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean booleanValue = ((Boolean) obj).booleanValue();
        // The pending task becomes active only on success and only if this callback still belongs
        // to the pending task. Stale callbacks just report.
        if (booleanValue && this.payload == this.this$0.recoveryAt) {
            MainActivity mainActivity = this.this$0;
            mainActivity.setLastNetworkEventId(mainActivity.recoveryAt);
        }
        // notifyResult runs for every outcome, true or false.
        this.this$0.dispatchNetworkRecoveryResult(this.action, booleanValue);
        return Unit.INSTANCE;
    }
}
