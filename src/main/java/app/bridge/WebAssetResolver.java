package app.bridge;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.regex.n_2;

public final class WebAssetResolver {
   public Object context;
   public Object hasInstalledPackage;

   public WebAssetResolver(Context context) {
      this.context = context;
      // An installed package (its index.html under filesDir/web) serves before the bundled one.
      this.hasInstalledPackage = kotlin.LazyKt.lazy(() -> new File(context.getFilesDir(), "web/index.html").isFile());
   }

   public static String sanitizeRelativePath(String path) {
      String trimmed = n_2.K0(n_2.t0(path, '\\', '/'), '/');
      if (n_2.j0(trimmed)) {
         return null;
      }

      Iterable segments = n_2.y0(trimmed, new char[]{'/'}, 0, 6);
      ArrayList<String> parts = new ArrayList<>();
      for (Object segment : segments) {
         if (((String) segment).length() > 0) {
            parts.add((String) segment);
         }
      }

      if (!parts.isEmpty()) {
         for (String part : parts) {
            if (y4.b_2.E(part, ".") || y4.b_2.E(part, "..")) {
               return null;
            }
         }
      }

      return s4.n_2.G(parts, "/", null, null, null, 62);
   }

   public final boolean isInsideWebRoot(File file) throws IOException {
      File root = new File(((Context) this.context).getFilesDir(), "web").getCanonicalFile();
      File canonical = file.getCanonicalFile();
      if (!y4.b_2.E(canonical.getPath(), root.getPath())) {
         String path = canonical.getPath();
         y4.b_2.Q("getPath(...)", path);
         String rootPrefix = root.getPath() + File.separator;
         boolean inside = false;
         if (!n_2.B0(path, rootPrefix, false)) {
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
            File canonical = c5.l_2.D1(new File(((Context) this.context).getFilesDir(), "web"), relative).getCanonicalFile();
            y4.b_2.O(canonical);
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
         throw sneakyThrow(e);
      }
   }

   // rethrows checked exceptions without declaring them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
