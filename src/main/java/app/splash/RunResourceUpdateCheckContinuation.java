/*
 * Lets runResourceUpdateCheck suspend and resume: invokeSuspend records the awaited call's outcome
 * and calls the method again with this frame, which takes its state from the saved fields rather
 * than from the arguments.
 */
package app.splash;

import com.lorvevel.club.ui.SplashActivity;

import app.update.UpdateProxyClient;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

/**
 * Resume frame for runResourceUpdateCheck. The saved fields keep the activity, client and an
 * intermediate value while suspended.
 */
public final class RunResourceUpdateCheckContinuation extends ContinuationImpl {
    public SplashActivity savedActivity;
    public UpdateProxyClient savedClient;
    public Object savedValue;
    public Object result;
    public int label;
    public final SplashActivity activity;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        // The null, false and null arguments are placeholders for values kept in this frame.
        return activity.runResourceUpdateCheck(null, false, null, null, this);
    }

    public RunResourceUpdateCheckContinuation(SplashActivity activity, Continuation continuation) {
        super(continuation);
        this.activity = activity;
    }
}
