package k5;

import kotlin.jvm.functions.Function1;

/** The next step of Regex.findAll (MatchResult::next); k is the one instance. */
public final class g_2 implements Function1<e_2, e_2> {
    public static final g_2 k = new g_2();

    @Override public e_2 invoke(e_2 match) {
        return match.next();
    }
}
