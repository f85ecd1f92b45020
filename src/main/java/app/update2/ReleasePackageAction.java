/*
 * Coroutine lambda holding a ShellInstaller and a package file. invoke goes through create to get
 * a new instance tied to the given completion, then invokeSuspend calls installApk once and
 * finishes with Unit.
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
 * Coroutine body that passes packageFile and owner to ShellInstaller.installApk, the same body
 * as CopyPackageAction and DeletePackageAction.
 */
public final class ReleasePackageAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ShellInstaller owner;
    public final File packageFile;

    public ReleasePackageAction(ShellInstaller owner, File packageFile, Continuation completion) {
        super(2, completion);
        this.owner = owner;
        this.packageFile = packageFile;
    }

    @Override public final Continuation create(Object value, Continuation completion) {
        return new ReleasePackageAction(owner, packageFile, completion);
    }

    /**
     * The value from invokeSuspend is dropped and Unit is returned; invokeSuspend returns Unit on
     * its only normal path anyway.
     */
    @Override public final Object invoke(Object value, Object completion) {
        ReleasePackageAction action = (ReleasePackageAction) create(value, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine is resumed with a failure, before any install work starts.
        ResultKt.throwOnFailure(result);
        owner.installApk(packageFile);
        return Unit.INSTANCE;
    }
}
