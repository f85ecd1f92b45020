package app.intrinsics;

import android.net.Uri;

import java.io.Reader;
import java.util.List;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import routing.AppRouting;

/**
 * kotlin.jvm.internal.Intrinsics and a few other Kotlin runtime statics under the names the code
 * uses. The null checks take (name, value), the reverse of Intrinsics. The three URI checks are the
 * app's own: AppRouting.isAppUri. The other KotlinIntrinsics names extend this class.
 */
public class KotlinIntrinsics {
    public static void checkNotNullParameter(String name, Object value) { Intrinsics.checkNotNullParameter(value, name); }

    public static void checkParameterNotNull(String name, Object value) { Intrinsics.checkNotNullParameter(value, name); }

    public static void checkNotNullExpressionValue(String expression, Object value) { Intrinsics.checkNotNullExpressionValue(value, expression); }

    public static void checkExpressionNotNull(String expression, Object value) { Intrinsics.checkNotNullExpressionValue(value, expression); }

    public static void checkNotNull(Object value) { Intrinsics.checkNotNull(value); }

    public static boolean areEqual(Object first, Object second) { return Intrinsics.areEqual(first, second); }

    public static void throwUninitializedPropertyAccessException(String propertyName) { Intrinsics.throwUninitializedPropertyAccessException(propertyName); }

    public static Object createFailure(Throwable exception) { return ResultKt.createFailure(exception); }

    public static void throwOnFailure(Object result) { ResultKt.throwOnFailure(result); }

    public static <T> List<T> listOf(T... elements) { return CollectionsKt.listOf(elements); }

    public static String readText(Reader reader) { return TextStreamsKt.readText(reader); }

    public static float clamp(float value, float maximum) { return RangesKt.coerceAtMost(value, maximum); }

    public static <T> KSerializer<T> nullable(KSerializer<T> serializer) { return BuiltinSerializersKt.getNullable(serializer); }

    public static boolean isWebAppUri(Uri uri) { return AppRouting.isAppUri(uri); }

    public static boolean isTrustedOrigin(Uri origin) { return AppRouting.isAppUri(origin); }

    public static boolean isTrustedUri(Uri uri) { return AppRouting.isAppUri(uri); }
}
