package app.network;

import app.zalrono.ZalroNoAddressCodeConfig;
import com.lorvevel.club.MainActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Keeps the local state of MainActivity.applyRecoveredProxy across suspensions. The fields hold values that
 * must survive between resumptions.
 */
public final class LaunchContinuation extends ContinuationImpl {
    public String action;
    public MainActivity activity;
    public String url;
    public ZalroNoAddressCodeConfig settings;
    public long startTime;
    public String title;
    public int label;
    public Object result;
    public final MainActivity owner;

    public LaunchContinuation(MainActivity activity, Continuation completion) {
        super(completion);
        this.owner = activity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit of label before applyRecoveredProxy is re-entered with this object. The lower
        // bits still hold the step index.
        this.label |= Integer.MIN_VALUE;
        return this.owner.confirmForeground(null, 0L, this);
    }
}
