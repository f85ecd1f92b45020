package mathutil;

import kotlin.math.MathKt;

/** kotlin.math.MathKt under the name the code uses. */
public final class Coroutines {
    public static int roundToInt(float value) { return MathKt.roundToInt(value); }
}
