/*
 * Runs the reconnect flow on the splash screen. It shows a reconnecting status and runs the proxy
 * readiness check under a 45000 ms limit. If the proxy started, startup resumes with that result;
 * otherwise the blocked screen is shown. It implements a suspend function type so it can be
 * launched with a scope, which it ignores.
 */
package app.splash

import android.util.Log
import app.zalrono.ProxyStartResult
import com.funpoker.app.R
import com.lorvevel.club.App
import com.lorvevel.club.ui.SplashActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

class ZalronoRecoveryTask(private val activity: SplashActivity) : suspend (CoroutineScope) -> Unit {
    /** The reconnect button's job, as SplashClickListener launches it. */
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        val reconnectingText = activity.getString(R.string.network_reconnecting)
        activity.setStatus(reconnectingText, 40)
        val app = activity.getApplication() as App
        try {
            // A not-started fallback result; because started is false, it leads to the blocked
            // screen below.
            val fallback = ProxyStartResult(started = false, error = "ZalroNo recovery timed out")
            val readyResult = activity.runWithTimeout("ZalroNo network recovery", 45000L, fallback) {
                val task = ZalronoReadinessCheck(activity, app)
                task.run()
            }
            if (!readyResult.started) {
                val proxyError = readyResult.error
                activity.showZalronoBlocked(proxyError)
                return
            }
            activity.runStartupFlow(app, true, null, readyResult)
        } catch (e: CancellationException) {
            // Cancellation is logged as a pause and not rethrown, so the blocked screen is not
            // shown for it.
            activity.log("ZalroNo recovery paused", false)
        } catch (e: Exception) {
            Log.w("SplashActivity", "ZalroNo recovery failed", e)
            // A null message becomes an empty string for the blocked screen.
            val msg = e.message ?: ""
            activity.showZalronoBlocked(msg)
        }
    }
}
