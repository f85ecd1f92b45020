/*
 * Lets downloadShellWithRetry suspend between attempts and carry on afterwards: each resumption
 * stores the outcome of the awaited call in result and calls the method again with this frame, so
 * it reads back the saved client, response and flag instead of its arguments.
 */
package app.splash;

import com.lorvevel.club.network.http.ShellVersionCheckResponse;
import com.lorvevel.club.ui.SplashActivity;

import app.update.UpdateProxyClient;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

/**
 * Resume frame for downloadShellWithRetry. The saved client, version response and flag keep the
 * retry state across suspensions.
 */
public final class DownloadShellWithRetryContinuation extends ContinuationImpl {
    public SplashActivity savedActivity;
    public UpdateProxyClient savedClient;
    public ShellVersionCheckResponse savedResponse;
    public boolean savedFlag;
    public Object result;
    public int label;
    public final SplashActivity activity;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        // The null, null and false arguments are placeholders only.
        return activity.downloadShellWithRetry(null, null, false, this);
    }

    public DownloadShellWithRetryContinuation(SplashActivity activity, Continuation continuation) {
        super(continuation);
        this.activity = activity;
    }
}
