package x4;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * kotlin.coroutines.jvm.internal.SuspendLambda under the name the code uses. Subclasses write
 * create with a v4.e_2 completion; the library's create hands on to it.
 */
public abstract class h_2 extends SuspendLambda implements v4.e_2<Object> {
    public h_2(int arity, Continuation completion) {
        super(arity, completion);
    }

    public abstract v4.e_2 create(Object value, v4.e_2 completion);

    @Override
    public final Continuation create(Object value, Continuation completion) {
        Continuation<Object> outer = completion;
        v4.e_2 own = completion instanceof v4.e_2 ? (v4.e_2) completion : new v4.e_2<Object>() {
            @Override public CoroutineContext getContext() { return outer.getContext(); }
            @Override public void resumeWith(Object result) { outer.resumeWith(result); }
        };
        return create(value, own);
    }
}
