/*
 * Holds the suspended state of SplashActivity.askRetryOrSkip between resumptions. invokeSuspend
 * stores the resume value in result, sets the sign bit of label and calls askRetryOrSkip again
 * with this same frame.
 */
package app.splash;

import com.lorvevel.club.ui.SplashActivity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class AskRetryOrSkipContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final SplashActivity activity;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return activity.askRetryOrSkip(null, null, false, this);
    }

    public AskRetryOrSkipContinuation(SplashActivity activity, Continuation continuation) {
        super(continuation);
        this.activity = activity;
    }
}
