/*
 * Resumption frame for SplashActivity.runWithTimeout, keeping the activity, a name, a value, the
 * timeout in milliseconds, the state label and the last result so the timed call can continue
 * after a suspension.
 */
package app.splash;

import com.lorvevel.club.ui.SplashActivity;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RunWithTimeoutContinuation extends ContinuationImpl {
    public SplashActivity savedActivity;
    public String savedName;
    public Object savedValue;
    public long savedTimeoutMs;
    public int label;
    public Object result;
    public final SplashActivity this$0;

    public RunWithTimeoutContinuation(SplashActivity activity, Continuation completion) {
        super(completion);
        this.this$0 = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks a resumption through the label's sign bit.
        this.label |= Integer.MIN_VALUE;
        SplashActivity splashActivity = this.this$0;
        return splashActivity.runWithTimeout(null, 0L, null, null, this);
    }
}
