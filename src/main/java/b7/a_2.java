package b7;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.nio.charset.Charset;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

/**
 * Library statics under the names the code calls them by: coroutine builders, a permission check
 * and file text helpers. Each hands on to the library.
 */
public final class a_2 {
    private a_2() {}

    /** launch; bit 1 of mask leaves the context at its default, bit 2 the start. */
    public static Job T0(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int mask) {
        return BuildersKt.launch(scope, (mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context, (mask & 2) != 0 ? CoroutineStart.DEFAULT : start, block);
    }

    /** runBlocking with the default context. */
    public static Object n1(Function2 block) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }

    public static int O(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static String l1(File file, Charset charset) {
        return FilesKt.readText(file, charset);
    }

    public static void A1(File file, String text) {
        FilesKt.writeText(file, text, Charsets.UTF_8);
    }
}
