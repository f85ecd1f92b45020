package app.functions;

import kotlin.jvm.functions.Function1;

/** kotlin.jvm.functions.Function1 under the name the code uses. */
public interface UnaryFunction<P, R> extends Function1<P, R> {
}
