package app.util;

import java.util.Map;

import kotlin.collections.MapsKt;

/** kotlin.collections.EmptyMap under the name the code uses. */
public final class MapConstants {
    public static final Map emptyMap = MapsKt.emptyMap();
}
