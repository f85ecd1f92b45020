/*
 * Runnable that carries two long values and a target onto the UI thread: for a progress dialog it
 * applies them through updateProgress, for a WebAppInterface it hands them to the static
 * vibrateAction.
 */
package app.splash;

import com.lorvevel.club.webview.WebAppInterface;
import kotlin.jvm.internal.Intrinsics;

public final class DialogUpdateRunnable implements Runnable {
    public final int kind;
    public final long first;
    public final Object target;
    public final long second;

    /**
     * Always tags the instance as kind 2, which run routes to the web interface.
     */
    public DialogUpdateRunnable(long first, WebAppInterface target, long second) {
        this.kind = 2;
        this.first = first;
        this.target = target;
        this.second = second;
    }

    /**
     * kind must be 0 or 1 here; any other value makes run cast the dialog to WebAppInterface and
     * throw ClassCastException.
     */
    public DialogUpdateRunnable(UpdateProgressDialog updateProgressDialog, long first, long second, int kind) {
        this.kind = kind;
        this.target = updateProgressDialog;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        long first = this.first;
        long second = this.second;
        Object target = this.target;
        // Kinds 0 and 1 update the progress dialog; any other kind forwards to the web interface.
        switch (kind) {
            case 0:
                UpdateProgressDialog updateProgressDialog = (UpdateProgressDialog) target;
                // Throws at once if the dialog reference is null.
                Intrinsics.checkNotNullParameter(updateProgressDialog, "$dialog");
                updateProgressDialog.updateProgress(first, second);
                return;
            case 1:
                UpdateProgressDialog updateProgressDialog2 = (UpdateProgressDialog) target;
                Intrinsics.checkNotNullParameter(updateProgressDialog2, "$dialog");
                updateProgressDialog2.updateProgress(first, second);
                return;
            default:
                WebAppInterface.vibrateAction(first, (WebAppInterface) target, second);
                return;
        }
    }
}
