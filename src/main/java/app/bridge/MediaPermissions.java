/*
 * Decides whether a WebView permission request asks only for audio and video capture.
 */
package app.bridge;

import java.util.Set;
import kotlin.collections.SetsKt;

public abstract class MediaPermissions {
   public static final Set allowedResources = SetsKt.setOf(new String[]{"android.webkit.resource.AUDIO_CAPTURE",
         "android.webkit.resource.VIDEO_CAPTURE"});

   /**
    * Returns true only for a non-empty array in which every entry is in allowedResources. An empty
    * array returns false, and a single other entry rejects the whole request.
    */
   public static boolean allPermissionsAllowed(String[] resources) {
      int length = resources.length;
      boolean allowed = false;
      if (length != 0) {
         int index = 0;

         while (true) {
            if (index >= length) {
               return true;
            }

            String resource = resources[index];
            if (!allowedResources.contains(resource)) {
               return allowed;
            }

            index++;
         }
      } else {
         return allowed;
      }
   }
}
