/*
 * Resumption frame for SplashActivity.downloadResourceWithRetry: it keeps the activity, update
 * client, version response, the two boolean flags, the state label and the last result so the
 * suspended download can continue where it stopped.
 */
package app.splash;

import app.update.UpdateProxyClient;
import com.lorvevel.club.network.http.VersionCheckResponse;
import com.lorvevel.club.ui.SplashActivity;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DownloadResourceWithRetryContinuation extends ContinuationImpl {
    public SplashActivity savedActivity;
    public UpdateProxyClient savedClient;
    public VersionCheckResponse savedResponse;
    public boolean savedCancellable;
    public boolean savedOptional;
    public int label;
    public Object result;
    public final SplashActivity this$0;

    public DownloadResourceWithRetryContinuation(SplashActivity activity, Continuation completion) {
        super(completion);
        this.this$0 = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit on label marks a resumption under the coroutine convention, letting the
        // callee pick up its saved state.
        this.label |= Integer.MIN_VALUE;
        SplashActivity splashActivity = this.this$0;
        return splashActivity.downloadResourceWithRetry(null, null, false, false, this);
    }
}
