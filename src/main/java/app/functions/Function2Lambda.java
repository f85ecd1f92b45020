package app.functions;

import kotlin.jvm.functions.Function2;

/** kotlin.jvm.functions.Function2 under the name the code uses (the code's suspend lambda implements it). */
public interface Function2Lambda extends Function2<Object, Object, Object> {
}
