package d5;

import kotlin.jvm.functions.Function2;

/** kotlin.jvm.functions.Function2 under the name the code uses (the code's suspend lambdas implement it). */
public interface p_2 extends Function2<Object, Object, Object> {
}
