/*
 * Resolves a request path to a stream of web-app content, taken either from files under
 * filesDir/web or from assets under web/. sanitizeRelativePath normalizes the path and rejects dot
 * segments, and isInsideWebRoot confirms that the canonical file stays inside the install root.
 * openAsset chains both checks and falls back to the bundled asset when no installed file
 * qualifies.
 */
package app.bridge;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class WebAssetResolver {
   public Object context;
   /**
    * A Lazy<Boolean> evaluated once on the first openAsset call, so a package installed or removed
    * after that is not noticed by this instance.
    */
   public Object hasInstalledPackage;

   public WebAssetResolver(Context context) {
      this.context = context;
      // An installed package (its index.html under filesDir/web) serves before the bundled one.
      this.hasInstalledPackage = kotlin.LazyKt.lazy(() -> new File(context.getFilesDir(), "web/index.html").isFile());
   }

   /**
    * Example: the path \img\\a.png/ becomes /img//a.png and loses its trailing slash. It then
    * splits into img and a.png once empty segments are dropped, and "img/a.png" is returned. Paths
    * such as "a/../b" or "./x", or one made only of slashes, return null.
    */
   public static String sanitizeRelativePath(String path) {
      String trimmed = StringsKt.trimEnd(StringsKt.replace(path, '\\', '/', false), '/');
      if (StringsKt.isBlank(trimmed)) {
         return null;
      }

      Iterable segments = StringsKt.split(trimmed, new char[]{'/'}, false, 0);
      ArrayList<String> parts = new ArrayList<>();
      for (Object segment : segments) {
         if (((String) segment).length() > 0) {
            parts.add((String) segment);
         }
      }

      if (!parts.isEmpty()) {
         for (String part : parts) {
            if (Intrinsics.areEqual(part, ".") || Intrinsics.areEqual(part, "..")) {
               return null;
            }
         }
      }

      return CollectionsKt.joinToString(parts, "/", "", "", -1, "...", null);
   }

   /**
    * Compares canonical paths, so symlinks and ".." are resolved first. Appending the separator
    * keeps a sibling such as files/webx from passing as inside files/web, and the root itself
    * counts as inside.
    */
   public final boolean isInsideWebRoot(File file) throws IOException {
      File root = new File(((Context) this.context).getFilesDir(), "web").getCanonicalFile();
      File canonical = file.getCanonicalFile();
      if (!Intrinsics.areEqual(canonical.getPath(), root.getPath())) {
         String path = canonical.getPath();
         Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
         String rootPrefix = root.getPath() + File.separator;
         boolean inside = false;
         if (!StringsKt.startsWith(path, rootPrefix, false)) {
            return inside;
         }
      }

      return true;
   }

   public final InputStream openAsset(String path) {
      try {
         String relative = sanitizeRelativePath(path);
         InputStream stream = null;
         if (relative == null) {
            return null;
         }

         // files extracted under filesDir/web take precedence over bundled assets
         if ((Boolean) ((kotlin.Lazy) this.hasInstalledPackage).getValue()) {
            File canonical = FilesKt.resolve(new File(((Context) this.context).getFilesDir(), "web"), relative).getCanonicalFile();
            Intrinsics.checkNotNull(canonical);
            // A directory, a missing file or a path that resolves outside the root falls through
            // to the bundled asset rather than failing.
            if (this.isInsideWebRoot(canonical) && canonical.exists() && canonical.isFile()) {
               return new FileInputStream(canonical);
            }
         }

         try {
            stream = ((Context) this.context).getAssets().open("web/".concat(relative));
         } catch (IOException e) {
            // not bundled as an asset
         }

         return stream;
      } catch (Throwable e) {
         // Failures outside the asset lookup, such as an IOException from getCanonicalFile, reach
         // the caller unchanged instead of becoming null.
         throw sneakyThrow(e);
      }
   }

   // rethrows checked exceptions without declaring them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
