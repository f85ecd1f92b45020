package app.splash;

import com.lorvevel.club.ui.SplashActivity;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resumption frame for downloadResourcePackage.
 */
public final class DownloadResourcePackageContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final SplashActivity this$0;

    public DownloadResourcePackageContinuation(SplashActivity activity, Continuation completion) {
        super(completion);
        this.this$0 = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        SplashActivity splashActivity = this.this$0;
        Object downloadResourcePackage = splashActivity.downloadResourcePackage(null, null, false, this);
        // The suspend marker must pass through unchanged so the caller suspends too; any other
        // value is handed on as it is.
        return downloadResourcePackage == CoroutineSingletons.COROUTINE_SUSPENDED ? downloadResourcePackage : downloadResourcePackage;
    }
}
