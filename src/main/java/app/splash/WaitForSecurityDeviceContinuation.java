/*
 * Lets waitForSecurityDevice suspend and carry on: invokeSuspend stores the outcome of the awaited
 * call and calls the method again with this frame as its continuation.
 */
package app.splash;

import com.lorvevel.club.ui.SplashActivity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

/**
 * Resume frame for waitForSecurityDevice. savedActivity keeps the activity across the suspension.
 */
public final class WaitForSecurityDeviceContinuation extends ContinuationImpl {
    public SplashActivity savedActivity;
    public Object result;
    public int label;
    public final SplashActivity activity;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        // This frame is the only argument, so the method takes its progress solely from label and
        // the saved fields.
        return activity.waitForSecurityDevice(this);
    }

    public WaitForSecurityDeviceContinuation(SplashActivity activity, Continuation continuation) {
        super(continuation);
        this.activity = activity;
    }
}
