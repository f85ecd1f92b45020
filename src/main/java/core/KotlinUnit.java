package core;

import kotlin.Unit;

/** kotlin.Unit under the name the code uses. */
public class KotlinUnit {
    public static final Unit INSTANCE = Unit.INSTANCE;
}
