package s4;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** kotlin.collections.EmptyList under the name the code uses; c is the empty list. */
public final class p_2 {
    public static final List c = CollectionsKt.emptyList();
}
