package y4;

import android.net.Uri;

import java.io.Closeable;
import java.io.File;
import java.io.Reader;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CancellationException;

import com.google.crypto.tink.subtle.Bytes;

import kotlin.ResultKt;
import kotlin.collections.SetsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.enums.EnumEntriesKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import routing.AppRouting;
import security.ApkChecks;

/**
 * Static helpers of the Kotlin runtime, kotlinx and Tink (e0) under the names the
 * code uses. R and Q take (name, value), the reverse of Intrinsics. V0 and A1 are the app's own:
 * AppRouting.isAppUri and ApkChecks.fileHash.
 */
public final class b_2 {
    public static void R(String name, Object value) { Intrinsics.checkNotNullParameter(value, name); }

    public static void Q(String expression, Object value) { Intrinsics.checkNotNullExpressionValue(value, expression); }

    public static boolean E(Object first, Object second) { return Intrinsics.areEqual(first, second); }

    public static void H1(String propertyName) { Intrinsics.throwUninitializedPropertyAccessException(propertyName); }

    public static void O(Object value) { Intrinsics.checkNotNull(value); }

    public static int b0(int first, int second) { return Intrinsics.compare(first, second); }

    public static void G1(Object result) { ResultKt.throwOnFailure(result); }

    public static Object k0(Throwable exception) { return ResultKt.createFailure(exception); }

    public static long V(long value, long minimum) { return RangesKt.coerceAtLeast(value, minimum); }

    public static long W(long value, long maximum) { return RangesKt.coerceAtMost(value, maximum); }

    public static long Z(long value, long minimum, long maximum) { return RangesKt.coerceIn(value, minimum, maximum); }

    public static IntRange K1(int from, int until) { return RangesKt.until(from, until); }

    public static <E extends Enum<E>> a_2<E> x0(E[] entries) { return new a_2<>(EnumEntriesKt.enumEntries(entries)); }

    public static void U(Closeable closeable, Throwable cause) { CloseableKt.closeFinally(closeable, cause); }

    public static String r1(Reader reader) { return TextStreamsKt.readText(reader); }

    public static <T> Set<T> y1(T... elements) { return SetsKt.setOf(elements); }

    public static byte[] S(byte[] bytes) { return Arrays.copyOf(bytes, bytes.length); }

    public static <T> KSerializer<T> K0(KSerializer<T> serializer) { return BuiltinSerializersKt.getNullable(serializer); }

    public static void J(Job job) { job.cancel((CancellationException) null); }

    public static byte[] e0(byte[]... chunks) throws GeneralSecurityException { return Bytes.concat(chunks); }

    public static CompletableJob A() { return SupervisorKt.SupervisorJob(null); }

    public static boolean V0(Uri origin) { return AppRouting.isAppUri(origin); }

    public static String A1(File file) { return ApkChecks.fileHash(file); }

    public static CoroutineContext n1(CoroutineContext first, CoroutineContext second) { return first.plus(second); }
}
