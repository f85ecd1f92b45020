/*
 * A Runnable that carries one string argument to a WebAppInterface static action chosen by an
 * opcode fixed at construction, so the call runs on whichever thread executes the task.
 */
package app.bridge;

import com.lorvevel.club.webview.WebAppInterface;

public final class WebAppStringTask implements Runnable {
   public final int opcode;
   public final WebAppInterface webApp;
   public final String argument;

   public WebAppStringTask(int opcode, WebAppInterface webApp, String argument) {
      this.opcode = opcode;
      this.webApp = webApp;
      this.argument = argument;
   }

   @Override
   public final void run() {
      int opcode = this.opcode;
      String argument = this.argument;
      WebAppInterface webApp = this.webApp;
      // Opcodes 0 to 4 go to the voice-session, node-switch and network-error actions; every other
      // value, not only 5, shows a native toast with the argument.
      switch (opcode) {
         case 0:
            WebAppInterface.startVoiceRecordingSessionAction(webApp, argument);
            return;
         case 1:
            WebAppInterface.switchNodeAction(webApp, argument);
            return;
         case 2:
            WebAppInterface.reportNetworkErrorAction(webApp, argument);
            return;
         case 3:
            WebAppInterface.cancelVoiceRecordingSessionAction(webApp, argument);
            return;
         case 4:
            WebAppInterface.stopVoiceRecordingSessionAction(webApp, argument);
            return;
         default:
            WebAppInterface.showNativeToastAction(webApp, argument);
      }
   }
}
