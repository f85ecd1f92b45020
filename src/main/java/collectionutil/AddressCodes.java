package collectionutil;

import java.util.Collections;
import java.util.List;

import com.google.zxing.common.detector.MathUtils;

import kotlin.collections.ArraysKt;

/**
 * Library statics under the name the code uses: ArraysKt.asList, Collections.singletonList and
 * zxing's MathUtils. The other AddressCodes names extend this class.
 */
public class AddressCodes {
    public static <T> List<T> asList(T[] array) { return ArraysKt.asList(array); }

    public static <T> List<T> singletonList(T element) { return Collections.singletonList(element); }

    public static int round(float value) { return MathUtils.round(value); }

    public static float distance(float aX, float aY, float bX, float bY) { return MathUtils.distance(aX, aY, bX, bY); }
}
