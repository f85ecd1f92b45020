package x4;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** kotlin.coroutines.jvm.internal.ContinuationImpl under the name the code uses. */
public abstract class c_2 extends ContinuationImpl implements v4.e_2<Object> {
    public c_2(Continuation completion) {
        super(completion);
    }
}
