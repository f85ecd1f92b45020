package f;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** appcompat's AlertDialog; h() dismisses it. */
public final class n_2 extends AlertDialog {
    public n_2(Context context) {
        super(context);
    }

    public void h() {
        dismiss();
    }
}
