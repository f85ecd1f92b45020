package s4;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/**
 * CollectionsKt.joinToString under the name the code uses. The mask marks the arguments left at
 * their defaults: bit 0 the separator, 1 the prefix, 2 the postfix, 5 the transform.
 */
public final class n_2 {
    public static String G(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int mask) {
        return CollectionsKt.joinToString(iterable, (mask & 1) != 0 ? ", " : separator, (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix, -1, "...", (mask & 32) != 0 ? null : transform);
    }
}
