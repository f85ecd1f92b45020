/*
 * Resumption frame for SplashActivity.handleShellVersionError with only a state label and the last
 * result; invokeSuspend stores the result, sets the label's sign bit to mark a resumption and
 * re-enters that function.
 */
package app.splash;

import com.lorvevel.club.ui.SplashActivity;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class HandleShellVersionErrorContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final SplashActivity this$0;

    public HandleShellVersionErrorContinuation(SplashActivity activity, Continuation completion) {
        super(completion);
        this.this$0 = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        SplashActivity splashActivity = this.this$0;
        return splashActivity.handleShellVersionError(null, null, this);
    }
}
