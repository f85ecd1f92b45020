/*
 * Keeps confirmMandatoryShellUpdate's state between suspensions: on resumption invokeSuspend
 * records the value or failure that the suspension produced and calls the method again with this
 * frame, which picks up at the step in label.
 */
package app.splash;

import com.lorvevel.club.ui.SplashActivity;

import app.update.UpdateProxyClient;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

/**
 * Resume frame for confirmMandatoryShellUpdate. The saved fields keep the activity, text and
 * client across the suspension.
 */
public final class ConfirmMandatoryShellUpdateContinuation extends ContinuationImpl {
    public SplashActivity savedActivity;
    public String savedText;
    public UpdateProxyClient savedClient;
    public Object result;
    public int label;
    public final SplashActivity activity;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        // Both nulls are placeholders, since on resumption the method reads its arguments back
        // from this frame.
        return activity.confirmMandatoryShellUpdate(null, null, this);
    }

    public ConfirmMandatoryShellUpdateContinuation(SplashActivity activity, Continuation continuation) {
        super(continuation);
        this.activity = activity;
    }
}
