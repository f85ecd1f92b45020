/*
 * Resume point for a suspended installShellIfValid call. invokeSuspend stores the resume value,
 * sets the top bit of state and calls back into the owner with null arguments, returning whatever
 * that call returns unchanged, including a suspension marker.
 */
package app.update2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class InstallShellIfValidContinuation extends ContinuationImpl {
    public Object result;
    public final ShellInstaller owner;
    public int state;

    public InstallShellIfValidContinuation(ShellInstaller owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return this.owner.installShellIfValid(null, null, this);
    }
}
