package app.bridge;

import java.util.Set;

public abstract class MediaPermissions {
   public static final Set allowedResources = y4.b_2.y1(new String[]{"android.webkit.resource.AUDIO_CAPTURE",
         "android.webkit.resource.VIDEO_CAPTURE"});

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
