package r4;

import kotlin.Unit;

/** kotlin.Unit under the name the code uses; a is Unit.INSTANCE. */
public final class v_2 {
    public static final Unit a = Unit.INSTANCE;
}
