/*
 * Builds and shows the two-button update prompt and links every way of closing it to one
 * CancellableContinuation. The primary button resumes it with true, while the secondary button and
 * a cancel both resume it with false. dialogRef is shared with the click listeners so they can
 * dismiss the dialog this runnable creates. The cancelable flag governs both back-button
 * cancelling and outside-touch cancelling.
 */
package app.splash;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.funpoker.app.R;
import com.lorvevel.club.ui.SplashActivity;
import kotlin.jvm.internal.Ref;

public final class UpdatePromptRunnable implements Runnable {
    private final SplashActivity activity;
    private final String title;
    private final String message;
    private final String primaryText;
    private final String secondaryText;
    private final Ref.ObjectRef dialogRef;
    private final boolean cancelable;
    private final kotlinx.coroutines.CancellableContinuation continuation;

    @Override
    public final void run() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_update_prompt, null);
        ((TextView) view.findViewById(R.id.update_prompt_title)).setText(title);
        ((TextView) view.findViewById(R.id.update_prompt_message)).setText(message);
        TextView primaryButton = (TextView) view.findViewById(R.id.update_prompt_primary);
        TextView secondaryButton = (TextView) view.findViewById(R.id.update_prompt_secondary);
        primaryButton.setText(primaryText);
        secondaryButton.setText(secondaryText);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setCancelable(cancelable);

        // dialogRef.element is set before the button listeners are attached, so a click always finds the
        // dialog to dismiss.
        dialogRef.element = builder.create();
        primaryButton.setOnClickListener(new UpdatePromptClickListener(dialogRef, continuation, 0));
        secondaryButton.setOnClickListener(new UpdatePromptClickListener(dialogRef, continuation, 1));
        AlertDialog dialog = (AlertDialog) dialogRef.element;
        if (dialog != null) {
            // A cancel does not go through the button listeners, so this listener resumes with
            // false in that case.
            dialog.setOnCancelListener(new UpdatePromptCancelListener(continuation));
        }

        dialog = (AlertDialog) dialogRef.element;
        if (dialog != null) {
            // Outside touches cancel the dialog only when cancelable is true.
            dialog.setCanceledOnTouchOutside(cancelable);
        }

        dialog = (AlertDialog) dialogRef.element;
        if (dialog != null) {
            dialog.show();
        }

        // The window background is made transparent after show, so only the prompt layout's own
        // background is visible.
        dialog = (AlertDialog) dialogRef.element;
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

    }

    /**
     * Every argument is stored as it is. Nothing is inflated or built until run is called.
     */
    public UpdatePromptRunnable(SplashActivity activity, String title, String message, String primaryText, String secondaryText, Ref.ObjectRef dialogRef, boolean cancelable, kotlinx.coroutines.CancellableContinuation continuation) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.dialogRef = dialogRef;
        this.cancelable = cancelable;
        this.continuation = continuation;
    }
}
