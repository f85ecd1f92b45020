package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Statics of kotlin.collections.CollectionsKt under the names the code uses. */
public final class CollectionUtils {
    public static <T> List<T> copy(Iterable<T> iterable) { return CollectionsKt.toList(iterable); }

    public static <T> List<T> distinct(Iterable<T> iterable) { return CollectionsKt.distinct(iterable); }
}
