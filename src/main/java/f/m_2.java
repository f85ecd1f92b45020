package f;

import android.content.Context;

/**
 * appcompat's AlertDialog.Builder in the form UpdatePromptRunnable uses: b holds the parameters and
 * a() creates the dialog from them.
 */
public final class m_2 {
    public final i_2 b = new i_2();
    private final Context context;

    public m_2(Context context) {
        this.context = context;
    }

    public n_2 a() {
        n_2 dialog = new n_2(context);
        dialog.setView(b.j);
        dialog.setCancelable(b.f);
        return dialog;
    }
}
