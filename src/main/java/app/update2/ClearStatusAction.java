/*
 * Coroutine body that calls requestInstallPermission on the ShellInstaller it was built with and
 * completes with Unit. create hands the same owner to a fresh instance for each launch, and invoke
 * runs that instance at once.
 */
package app.update2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ClearStatusAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ShellInstaller owner;

    public ClearStatusAction(ShellInstaller owner, Continuation completion) {
        super(2, completion);
        this.owner = owner;
    }

    @Override public final Continuation create(Object value, Continuation completion) {
        return new ClearStatusAction(owner, completion);
    }

    /**
     * invoke drops whatever invokeSuspend returns and returns Unit, since the body finishes in one
     * pass with no suspension point.
     */
    @Override public final Object invoke(Object value, Object completion) {
        ClearStatusAction action = (ClearStatusAction) create(value, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        owner.requestInstallPermission();
        return Unit.INSTANCE;
    }
}
