package collections;

import java.util.Map;

import kotlin.collections.MapsKt;

/** kotlin.collections.EmptyMap under the name the code uses. */
public final class DefaultMaps {
    public static final Map EMPTY = MapsKt.emptyMap();
}
