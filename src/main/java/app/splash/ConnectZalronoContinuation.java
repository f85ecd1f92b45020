package app.splash;

import com.lorvevel.club.ui.SplashActivity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

/**
 * Resume frame for connectZalrono. The sign bit in label marks this call as a resumption.
 */
public final class ConnectZalronoContinuation extends ContinuationImpl {
    public SplashActivity savedActivity;
    public Object result;
    public int label;
    public final SplashActivity activity;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return activity.connectZalrono(null, false, this);
    }

    public ConnectZalronoContinuation(SplashActivity activity, Continuation continuation) {
        super(continuation);
        this.activity = activity;
    }
}
