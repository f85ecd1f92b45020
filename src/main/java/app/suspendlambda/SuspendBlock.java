package app.suspendlambda;

import app.continuation.CoroutineContinuation;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * kotlin.coroutines.jvm.internal.SuspendLambda under the name the code uses. Subclasses write
 * create with a CoroutineContinuation completion; the library's create hands on to it.
 */
public abstract class SuspendBlock extends SuspendLambda implements CoroutineContinuation<Object> {
    public SuspendBlock(int arity, Continuation completion) {
        super(arity, completion);
    }

    public abstract CoroutineContinuation create(Object value, CoroutineContinuation completion);

    @Override
    public final Continuation create(Object value, Continuation completion) {
        Continuation<Object> outer = completion;
        CoroutineContinuation own = completion instanceof CoroutineContinuation ? (CoroutineContinuation) completion : new CoroutineContinuation<Object>() {
            @Override public CoroutineContext getContext() { return outer.getContext(); }
            @Override public void resumeWith(Object result) { outer.resumeWith(result); }
        };
        return create(value, own);
    }
}
