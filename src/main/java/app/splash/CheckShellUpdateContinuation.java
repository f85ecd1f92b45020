/*
 * Keeps checkShellUpdate's state between suspensions: when the awaited call completes,
 * invokeSuspend stores the outcome and calls checkShellUpdate again with this frame, which then
 * resumes at the step held in label.
 */
package app.splash;

import com.lorvevel.club.ui.SplashActivity;

import app.update.UpdateProxyClient;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

/**
 * Resume frame for checkShellUpdate. The activity and client are saved here while it is suspended.
 */
public final class CheckShellUpdateContinuation extends ContinuationImpl {
    public SplashActivity savedActivity;
    public UpdateProxyClient savedClient;
    public Object result;
    public int label;
    public final SplashActivity activity;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        // The null, false and null arguments are placeholders; on resumption the method reads its
        // real state from this frame's fields.
        return activity.checkShellUpdate(null, false, null, null, this);
    }

    public CheckShellUpdateContinuation(SplashActivity activity, Continuation continuation) {
        super(continuation);
        this.activity = activity;
    }
}
