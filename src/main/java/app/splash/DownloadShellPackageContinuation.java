/*
 * Keeps the suspended state of SplashActivity.downloadShellPackage. invokeSuspend records the
 * resume value in result, sets the sign bit of label and re-enters downloadShellPackage with this
 * frame. Whatever that call returns is passed back up, including the suspension marker.
 */
package app.splash;

import com.lorvevel.club.ui.SplashActivity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class DownloadShellPackageContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final SplashActivity activity;

    /**
     * The caller's continuation becomes the completion, which is resumed once downloadShellPackage
     * finishes.
     */
    public DownloadShellPackageContinuation(SplashActivity activity, Continuation continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        Object outcome = activity.downloadShellPackage(null, null, false, this);
        // A suspension marker is passed up unchanged. Any other outcome is handed on as it is.
        if (outcome == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return outcome;
        }
        return outcome;
    }
}
