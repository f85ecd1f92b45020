package h1;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Statics of kotlin.collections.CollectionsKt under the names the code uses. */
public final class a_2 {
    public static int h(List list) { return CollectionsKt.getLastIndex(list); }

    public static <T> List<T> o(T... elements) { return CollectionsKt.listOf(elements); }
}
