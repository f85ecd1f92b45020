package app.update2;

import app.util.ResultBox;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Saved state for a suspended owner.ensureShellReady call.
 */
public final class EnsureShellReadyContinuation extends ContinuationImpl {
    public Object result;
    public final ShellInstaller owner;
    public int state;

    public EnsureShellReadyContinuation(ShellInstaller owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override public final Object invokeSuspend(Object result) {
        this.result = result;
        // Top bit set before re-entering ensureShellReady with a null argument. A suspension
        // marker is returned as is; anything else is wrapped in kotlin.Result.
        this.state |= Integer.MIN_VALUE;
        Object outcome = this.owner.ensureShellReady(null, this);
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        if (outcome == suspended) {
            return suspended;
        } else {
            return ResultBox.box(outcome);
        }
    }
}
