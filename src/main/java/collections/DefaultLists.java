package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** kotlin.collections.EmptyList under the name the code uses. */
public class DefaultLists {
    public static final List EMPTY = CollectionsKt.emptyList();
}
