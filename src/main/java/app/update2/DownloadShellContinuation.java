package app.update2;

import java.io.File;

import app.util.ResultBox;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

/**
 * Saved state for a suspended ShellInstaller.downloadShell call; the fields carry its values
 * across suspension.
 */
public final class DownloadShellContinuation extends ContinuationImpl {
    public Object cachedA;
    public Object cachedC;
    public Object cachedD;
    public File canonicalFile;
    public Function1 callback;
    public Object cachedB;
    public Object result;
    public final ShellInstaller owner;
    public File file;
    public int state;

    public DownloadShellContinuation(ShellInstaller owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override public final Object invokeSuspend(Object result) {
        this.result = result;
        // The top bit of state is set before re-entering downloadShell. The arguments are null
        // because their values are carried in this object.
        this.state |= Integer.MIN_VALUE;
        Object outcome = this.owner.downloadShell(null, null, null, null, this);
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // The suspension marker is passed straight up; any other value is wrapped in kotlin.Result.
        if (outcome == suspended) {
            return suspended;
        } else {
            return ResultBox.box(outcome);
        }
    }
}
