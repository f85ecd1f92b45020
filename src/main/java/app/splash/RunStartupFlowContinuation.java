/*
 * Carries runStartupFlow across its suspension points: on each resumption invokeSuspend stores the
 * awaited call's outcome in result, sets the sign bit of label and calls the static runStartupFlow
 * with the owning activity and this frame.
 */
package app.splash;

import com.lorvevel.club.ui.SplashActivity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

/**
 * Resume frame for runStartupFlow. The many saved fields keep that flow's strings, objects, flag
 * and counters across each suspension point.
 */
public final class RunStartupFlowContinuation extends ContinuationImpl {
    public SplashActivity savedActivity;
    public Object savedFirstObject;
    public Object savedSecondObject;
    public Object savedThirdObject;
    public String savedFirstString;
    public String savedSecondString;
    public String savedThirdString;
    public String savedFourthString;
    public String savedFifthString;
    public String savedSixthString;
    public boolean savedFlag;
    public int savedFirstInt;
    public int savedSecondInt;
    public int savedThirdInt;
    public Object result;
    public int label;
    public final SplashActivity activity;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        // The method is static, so the activity is passed explicitly; the null and false arguments
        // are placeholders for state read back from this frame.
        return SplashActivity.runStartupFlow(activity, null, false, null, null, this);
    }

    public RunStartupFlowContinuation(SplashActivity activity, Continuation continuation) {
        super(continuation);
        this.activity = activity;
    }
}
