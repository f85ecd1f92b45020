/*
 * Unpacks a zip archive into a directory, streaming each entry through one shared 8 KB buffer.
 * Every entry's canonical target is checked against the directory's canonical path before anything
 * is written, so an escaping entry stops the unpack with the entries before it already written.
 */
package app.update2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The web package's unzip. */
public final class WebPackageZip {
    private WebPackageZip() {}

    /**
     * Unpacks the package zip into dir. An entry whose path would leave dir fails the whole package
     * with IllegalStateException.
     */
    public static void unzip(File zip, File dir) throws IOException {
        // The trailing separator makes the prefix test exact: for dir "/data/web", a target
        // "/data/web2/a" does not start with "/data/web/" and is refused.
        String root = dir.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipInputStream input = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry = input.getNextEntry(); entry != null; entry = input.getNextEntry()) {
                File target = new File(dir, entry.getName());
                // getCanonicalPath resolves ".." segments, so an entry named "../x" lands beside
                // dir and fails this test.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IllegalStateException("Invalid package: entry outside the package: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parents are made here because an archive may list a file before its directory
                // entry, or have no directory entries at all.
                target.getParentFile().mkdirs();
                try (FileOutputStream output = new FileOutputStream(target)) {
                    // read returns -1 at the end of the current entry, which ends the copy.
                    for (int read = input.read(buffer); read > 0; read = input.read(buffer)) {
                        output.write(buffer, 0, read);
                    }
                }
            }
        }
    }
}
