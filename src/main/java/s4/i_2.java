package s4;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.IntRange;

/** Statics of kotlin.collections ArraysKt and MapsKt under the names the code uses. */
public final class i_2 {
    public static <T> int V1(T[] array) { return ArraysKt.getLastIndex(array); }

    public static Map Y1(r4.f_2... pairs) {
        Pair[] real = new Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) real[i] = pairs[i].pair;
        return MapsKt.mapOf(real);
    }

    public static byte[] Z1(byte[] first, byte[] second) { return ArraysKt.plus(first, second); }

    public static byte[] b2(byte[] array, IntRange indices) { return ArraysKt.sliceArray(array, indices); }
}
