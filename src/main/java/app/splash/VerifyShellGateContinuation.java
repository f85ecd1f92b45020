package app.splash;

import com.lorvevel.club.ui.SplashActivity;

/**
 * Resume frame for verifyShellGate. The sign bit in label marks this call as a resumption.
 */
public final class VerifyShellGateContinuation extends x4.c_2 {
    public SplashActivity savedActivity;
    public Object result;
    public int label;
    public final SplashActivity activity;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return activity.verifyShellGate(null, this);
    }

    public VerifyShellGateContinuation(SplashActivity activity, v4.e_2 continuation) {
        super(continuation);
        this.activity = activity;
    }
}
