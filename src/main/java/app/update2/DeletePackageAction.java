/*
 * A launchable coroutine lambda bound to one ShellInstaller and one package file. invoke creates a
 * fresh copy tied to the caller's completion and runs its body directly, returning Unit whatever
 * that body produces.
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
 * as CopyPackageAction and ReleasePackageAction.
 */
public final class DeletePackageAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ShellInstaller owner;
    public final File packageFile;

    public DeletePackageAction(ShellInstaller owner, File packageFile, Continuation completion) {
        super(2, completion);
        this.owner = owner;
        this.packageFile = packageFile;
    }

    /**
     * Each launch gets its own instance, so the same owner and file references are handed to a new
     * object rather than this one being reused.
     */
    @Override public final Continuation create(Object value, Continuation completion) {
        return new DeletePackageAction(owner, packageFile, completion);
    }

    @Override public final Object invoke(Object value, Object completion) {
        DeletePackageAction action = (DeletePackageAction) create(value, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result passed in is thrown here, so installApk runs only when the resume value
        // is a success.
        ResultKt.throwOnFailure(result);
        owner.installApk(packageFile);
        return Unit.INSTANCE;
    }
}
