package app.splash;

import com.lorvevel.club.ui.SplashActivity;

/**
 * Resume frame for waitForSecurityDevice. savedActivity keeps the activity across the suspension.
 */
public final class WaitForSecurityDeviceContinuation extends x4.c_2 {
    public SplashActivity savedActivity;
    public Object result;
    public int label;
    public final SplashActivity activity;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return activity.waitForSecurityDevice(this);
    }

    public WaitForSecurityDeviceContinuation(SplashActivity activity, v4.e_2 continuation) {
        super(continuation);
        this.activity = activity;
    }
}
