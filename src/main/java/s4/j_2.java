package s4;

import kotlin.collections.CollectionsKt;

/** Statics of kotlin.collections.CollectionsKt under the names the code uses. */
public final class j_2 {
    public static int A(Iterable iterable, int defaultSize) { return CollectionsKt.collectionSizeOrDefault(iterable, defaultSize); }
}
