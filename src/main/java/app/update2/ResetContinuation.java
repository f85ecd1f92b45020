package app.update2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Saved state for installShellIfValid. Unlike the other continuations, the callee's result is
 * returned unwrapped.
 */
public final class ResetContinuation extends ContinuationImpl {
    public Object result;
    public final ShellInstaller owner;
    public int state;

    public ResetContinuation(ShellInstaller owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= 0x80000000;
        return this.owner.installShellIfValid(null, null, this);
    }
}
