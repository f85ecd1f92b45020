/*
 * Forwards a dialog's cancel event to an optional callback, but only when showProgress was true at
 * construction; otherwise cancelling the dialog runs nothing here.
 */
package app.splash;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

public final class CancelDismissListener implements DialogInterface.OnCancelListener {
    public final boolean showProgress;
    public final Function0 onCancel;

    public CancelDismissListener(boolean showProgress, Function0 onCancel) {
        this.showProgress = showProgress;
        this.onCancel = onCancel;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (showProgress) {
            if (onCancel != null) {
                onCancel.invoke();
            }
        }
    }
}
