package app.splash;

import android.content.DialogInterface;

/**
 * A cancel, such as a back press, resumes the prompt with false, the same result as the secondary
 * button.
 */
public final class UpdatePromptCancelListener implements DialogInterface.OnCancelListener {
    private final m5.i_2 continuation;

    public UpdatePromptCancelListener(m5.i_2 continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (continuation.a()) {
            continuation.resumeWith(Boolean.FALSE);
        }

    }
}
