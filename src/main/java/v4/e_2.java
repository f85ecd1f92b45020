package v4;

import kotlin.coroutines.Continuation;

/** kotlin.coroutines.Continuation under the name the code uses. */
public interface e_2<T> extends Continuation<T> {
}
