package app.splash;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.internal.Ref;

/**
 * type 0 is the primary button and resumes with true. Any other type resumes with false. Both
 * first call dismiss on the dialog held in dialogRef.
 */
public final class UpdatePromptClickListener implements View.OnClickListener {
    private final int type;
    private final Ref.ObjectRef dialogRef;
    private final kotlinx.coroutines.CancellableContinuation continuation;

    public UpdatePromptClickListener(Ref.ObjectRef dialogRef, kotlinx.coroutines.CancellableContinuation continuation, int type) {
        this.type = type;
        this.dialogRef = dialogRef;
        this.continuation = continuation;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                AlertDialog dialog = (AlertDialog) dialogRef.element;
                if (dialog != null) {
                    dialog.dismiss();
                }

                // The resume happens only when isActive() holds on the continuation.
                if (continuation.isActive()) {
                    continuation.resumeWith(Boolean.TRUE);
                }
                break;
            }
            default: {
                AlertDialog dialog = (AlertDialog) dialogRef.element;
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (continuation.isActive()) {
                    continuation.resumeWith(Boolean.FALSE);
                }
            }
        }
    }
}
