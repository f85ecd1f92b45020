package app.functions;

import kotlin.jvm.functions.Function2;

/** kotlin.jvm.functions.Function2 under the name the code uses. */
public interface Function2Lambda<P1, P2, R> extends Function2<P1, P2, R> {
}
