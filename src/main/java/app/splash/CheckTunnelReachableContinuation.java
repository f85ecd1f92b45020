/*
 * Resumption frame for the suspending SplashActivity.checkTunnelReachable: its fields keep the
 * App, TunnelManager, state label and last result across a suspension, and invokeSuspend re-enters
 * that function with this frame.
 */
package app.splash;

import app.tunnel.TunnelManager;
import com.lorvevel.club.App;
import com.lorvevel.club.ui.SplashActivity;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CheckTunnelReachableContinuation extends ContinuationImpl {
    public App savedApp;
    public TunnelManager savedTunnelManager;
    public int label;
    public Object result;
    public final SplashActivity this$0;

    public CheckTunnelReachableContinuation(SplashActivity activity, Continuation completion) {
        super(completion);
        this.this$0 = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks the call as a resumption, so the callee continues from the
        // stored label.
        this.label |= Integer.MIN_VALUE;
        return SplashActivity.checkTunnelReachable(this.this$0, null, null, this);
    }
}
