package app.collections;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** Statics of kotlin.collections.CollectionsKt under the names the code uses. */
public final class CollectionUtils {
    public static String joinToString(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int mask) {
        return s4.n_2.G(iterable, separator, prefix, postfix, transform, mask);
    }

    public static <T> List<T> toList(Iterable<T> iterable) { return CollectionsKt.toList(iterable); }
}
