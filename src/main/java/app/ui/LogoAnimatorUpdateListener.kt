/*
 * Drives redraws from a ValueAnimator in one of two modes chosen by kind: 0 invalidates the parent
 * of the wrapped host's view, and any other value writes the animated value into a Facet and
 * redraws the logo view.
 */
package app.ui

import android.animation.ValueAnimator
import android.view.View
import app.splash.Facet
import com.lorvevel.club.ui.DiamondAssemblyLogoView

class LogoAnimatorUpdateListener(
  private val target: Any,
  private val view: View,
  private val kind: Int,
) : ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(animation: ValueAnimator) {
    // The casts throw ClassCastException if target, host or view do not match the chosen kind.
    if (kind == 0) {
      val wrapper = target as ViewHolderWrapper
      val host = wrapper.host as ViewHost
      (host.view.parent as View).invalidate()
    } else {
      val facet = target as Facet
      val logoView = view as DiamondAssemblyLogoView
      facet.assemblyProgress = animation.animatedValue as Float
      logoView.invalidate()
    }
  }
}
