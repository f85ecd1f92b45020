package app.collections;

import java.util.Collection;

import kotlin.collections.CollectionsKt;

/** CollectionsKt.addAll under the name the code uses. */
public final class HeaderUtils {
    public static <T> boolean addAll(Collection<? super T> collection, Iterable<? extends T> elements) { return CollectionsKt.addAll(collection, elements); }
}
