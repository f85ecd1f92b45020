/*
 * Resumption frame for SplashActivity.handleShellUpdate, holding the activity, update client and
 * shell version response alongside the state label and last result while the update flow is
 * suspended.
 */
package app.splash;

import app.update.UpdateProxyClient;
import com.lorvevel.club.network.http.ShellVersionCheckResponse;
import com.lorvevel.club.ui.SplashActivity;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class HandleShellUpdateContinuation extends ContinuationImpl {
    public SplashActivity savedActivity;
    public UpdateProxyClient savedClient;
    public ShellVersionCheckResponse savedResponse;
    public int label;
    public Object result;
    public final SplashActivity this$0;

    public HandleShellUpdateContinuation(SplashActivity activity, Continuation completion) {
        super(completion);
        this.this$0 = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The label's sign bit tells the callee this frame is resuming, so it continues from its
        // stored state.
        this.label |= Integer.MIN_VALUE;
        SplashActivity splashActivity = this.this$0;
        return splashActivity.handleShellUpdate(null, null, false, this);
    }
}
