package app.collections;

import kotlin.collections.CollectionsKt;

/** CollectionsKt.collectionSizeOrDefault under the name the code uses. */
public final class CollectionSizes {
    public static int sizeOrDefault(Iterable iterable, int defaultSize) { return CollectionsKt.collectionSizeOrDefault(iterable, defaultSize); }
}
