package app.continuation;

import kotlin.coroutines.Continuation;

/** kotlin.coroutines.Continuation under the name the code uses. */
public interface CoroutineContinuation<T> extends Continuation<T> {
}
