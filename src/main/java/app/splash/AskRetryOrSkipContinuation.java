package app.splash;

import com.lorvevel.club.ui.SplashActivity;

/**
 * Resume frame for askRetryOrSkip. The sign bit in label tells the method it is being resumed with
 * this frame.
 */
public final class AskRetryOrSkipContinuation extends x4.c_2 {
    public Object result;
    public int label;
    public final SplashActivity activity;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return activity.askRetryOrSkip(null, null, false, this);
    }

    public AskRetryOrSkipContinuation(SplashActivity activity, v4.e_2 continuation) {
        super(continuation);
        this.activity = activity;
    }
}
