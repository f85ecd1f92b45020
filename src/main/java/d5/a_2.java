package d5;

import kotlin.jvm.functions.Function0;

/** kotlin.jvm.functions.Function0 under the name the code uses. */
public interface a_2<R> extends Function0<R> {
}
