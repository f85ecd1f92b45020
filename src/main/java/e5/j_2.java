package e5;

import kotlin.jvm.internal.Lambda;

/** kotlin.jvm.internal.Lambda under the name the code uses. */
public abstract class j_2<R> extends Lambda<R> {
    public j_2(int arity) {
        super(arity);
    }
}
