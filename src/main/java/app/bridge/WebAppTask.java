/*
 * A Runnable with no argument that runs one WebAppInterface static action, chosen by its opcode,
 * when executed; the actions cover orientation, voice recording, gallery, photo, fullscreen and
 * update checks.
 */
package app.bridge;

import com.lorvevel.club.webview.WebAppInterface;

public final class WebAppTask implements Runnable {
   public final int opcode;
   public final WebAppInterface webApp;

   public WebAppTask(WebAppInterface webApp, int opcode) {
      this.opcode = opcode;
      this.webApp = webApp;
   }

   @Override
   public final void run() {
      int opcode = this.opcode;
      WebAppInterface webApp = this.webApp;
      // Opcodes 0 to 8 each have their own case. Any other value, including negatives, falls
      // through to the QR scan action.
      switch (opcode) {
         case 0:
            WebAppInterface.setOrientationAction(webApp);
            return;
         case 1:
            WebAppInterface.cancelVoiceRecordingAction(webApp);
            return;
         case 2:
            WebAppInterface.stopVoiceRecordingAction(webApp);
            return;
         case 3:
            WebAppInterface.pickImageFromGalleryAction(webApp);
            return;
         case 4:
            WebAppInterface.startVoiceRecordingAction(webApp);
            return;
         case 5:
            WebAppInterface.takePhotoAction(webApp);
            return;
         case 6:
            WebAppInterface.runEnterFullscreen(webApp);
            return;
         case 7:
            WebAppInterface.runExitFullscreen(webApp);
            return;
         case 8:
            WebAppInterface.checkForUpdateAction(webApp);
            return;
         default:
            WebAppInterface.scanQRCodeAction(webApp);
      }
   }
}
