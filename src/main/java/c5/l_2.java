package c5;

import java.io.File;

import kotlin.io.FilesKt;

/** Statics of kotlin.io.FilesKt under the names the code uses. */
public final class l_2 {
    public static boolean C1(File file) { return FilesKt.deleteRecursively(file); }

    public static File D1(File parent, String relative) { return FilesKt.resolve(parent, relative); }
}
