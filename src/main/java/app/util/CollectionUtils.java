package app.util;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** CollectionsKt.joinToString$default under the name the code uses. */
public final class CollectionUtils {
    public static String join(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int mask) {
        return s4.n_2.G(iterable, separator, prefix, postfix, transform, mask);
    }
}
