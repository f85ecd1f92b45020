package app.splash

import android.app.Dialog
import kotlin.jvm.internal.Ref

/** Kind 9: dismisses the dialog that [dialog] holds, if any (the splash confirm dialog's cancellation). */
class DialogDismissRunnable(kind: Int, private val dialog: Ref.ObjectRef<*>) : Runnable {
    override fun run() {
        (dialog.element as Dialog?)?.dismiss()
    }
}
