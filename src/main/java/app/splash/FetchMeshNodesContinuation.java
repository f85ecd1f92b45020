/*
 * Resumption frame for SplashActivity.fetchMeshNodes that keeps the App, state label and last
 * result across a suspension; invokeSuspend flags the label as a resumption and re-enters the
 * function with this frame.
 */
package app.splash;

import com.lorvevel.club.App;
import com.lorvevel.club.ui.SplashActivity;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchMeshNodesContinuation extends ContinuationImpl {
    public App savedApp;
    public int label;
    public Object result;
    public final SplashActivity this$0;

    public FetchMeshNodesContinuation(SplashActivity activity, Continuation completion) {
        super(completion);
        this.this$0 = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return SplashActivity.fetchMeshNodes(this.this$0, null, this);
    }
}
