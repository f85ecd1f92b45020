/*
 * Runs as a launched coroutine. invoke builds a new instance through create, carrying owner and
 * packageFile forward, then runs invokeSuspend, which rethrows a failed prior result before the
 * install call.
 */
package app.update2;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine body that passes packageFile and owner to ShellInstaller.installApk.
 */
public final class CopyPackageAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ShellInstaller owner;
    public final File packageFile;

    public CopyPackageAction(ShellInstaller owner, File packageFile, Continuation completion) {
        super(2, completion);
        this.owner = owner;
        this.packageFile = packageFile;
    }

    @Override public final Continuation create(Object value, Continuation completion) {
        return new CopyPackageAction(owner, packageFile, completion);
    }

    /**
     * The first argument is unused: create ignores it and takes over only the completion
     * continuation.
     */
    @Override public final Object invoke(Object value, Object completion) {
        CopyPackageAction action = (CopyPackageAction) create(value, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // throwOnFailure makes a failed resume result propagate as an exception instead of
        // reaching installApk.
        ResultKt.throwOnFailure(result);
        owner.installApk(packageFile);
        return Unit.INSTANCE;
    }
}
