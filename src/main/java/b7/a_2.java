package b7;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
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

import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Library statics under the names the code calls them by: coroutine builders, a permission check
 * and file text helpers, each handing on to the library; and x1, the web package's unzip.
 */
public final class a_2 {
    private a_2() {}

    /**
     * Unpacks the package zip into dir. An entry whose path would leave dir fails the whole package
     * with IllegalStateException.
     */
    public static void x1(File zip, File dir) throws IOException {
        String root = dir.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipInputStream input = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry = input.getNextEntry(); entry != null; entry = input.getNextEntry()) {
                File target = new File(dir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IllegalStateException("Invalid package: entry outside the package: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (FileOutputStream output = new FileOutputStream(target)) {
                    for (int read = input.read(buffer); read > 0; read = input.read(buffer)) {
                        output.write(buffer, 0, read);
                    }
                }
            }
        }
    }
}
