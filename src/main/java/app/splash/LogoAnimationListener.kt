/*
 * Feeds each frame's animated value into one logo progress property picked by mode: 0 drives the
 * top facet, 1 the right facet, and any other value the glow. Each update invalidates the view so
 * it redraws.
 */
package app.splash

import android.animation.ValueAnimator
import com.lorvevel.club.ui.DiamondAssemblyLogoView

internal class LogoAnimationListener(
    private val logoView: DiamondAssemblyLogoView,
    private val mode: Int,
) : ValueAnimator.AnimatorUpdateListener {
    
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                logoView.topFacetProgress = animation.animatedValue as Float
                logoView.invalidate()
            }
            1 -> {
                logoView.rightFacetProgress = animation.animatedValue as Float
                logoView.invalidate()
            }
            else -> {
                logoView.glowProgress = animation.animatedValue as Float
                logoView.invalidate()
            }
        }
    }
}
