/*
 * Resumes the waiting update-prompt continuation with false when the dialog is cancelled. The
 * isActive check skips a continuation that was already resumed or cancelled.
 */
package app.splash;

import android.content.DialogInterface;

public final class UpdatePromptCancelListener implements DialogInterface.OnCancelListener {
    private final kotlinx.coroutines.CancellableContinuation continuation;

    public UpdatePromptCancelListener(kotlinx.coroutines.CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (continuation.isActive()) {
            continuation.resumeWith(Boolean.FALSE);
        }

    }
}
