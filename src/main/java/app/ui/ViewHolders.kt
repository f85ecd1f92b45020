package app.ui

import android.view.View

/** What LogoAnimatorUpdateListener's kind 0 reads: a holder of a view host. */
class ViewHolderWrapper(val host: Any?)

/** A host of one view, whose parent that kind invalidates. */
class ViewHost(val view: View)
