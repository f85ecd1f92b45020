package collections;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;

/** Statics of kotlin.collections ArraysKt and MapsKt under the names the code uses. */
public final class ByteArrayUtils {
    public static <T> boolean containsString(T[] array, T element) { return ArraysKt.contains(array, element); }

    public static <K, V> Map<K, V> mapOfPairs(Pair<? extends K, ? extends V>... pairs) { return MapsKt.mapOf(pairs); }
}
