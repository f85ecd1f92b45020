/*
 * Restarts the ZalroNo proxy for a given network event and reports whether the foreground is
 * confirmed; any failure or stale event yields an outcome with both flags false.
 */
package app.network

import android.util.Log
import com.zalrono.sdk.ZalronoRecoveryReason
import com.lorvevel.club.App
import com.lorvevel.club.MainActivity
import java.util.concurrent.CancellationException

/** Restarts the ZalroNo proxy after returning to the foreground. */
class ZalronoForegroundRecoveryCoroutine(
    val activity: MainActivity,
    val reason: ZalronoRecoveryReason,
    val networkEventId: Long,
) {
    suspend fun run(): ZalroNoRefreshOutcome = runCatching {
        val proxyManager = (activity.application as App).zalroNoProxyManager
        val result = proxyManager.restartProxy(reason = reason, networkEventId = networkEventId)
        // A newer network event arrived during the restart, so this result is discarded.
        if (networkEventId != activity.networkEventId) {
            return@runCatching ZalroNoRefreshOutcome(false, false)
        }
        if (!result.started) {
            Log.w(
                "ZalroNoProxyManager",
                "ZalroNo foreground health check failed: ${result.error}",
            )
            return@runCatching ZalroNoRefreshOutcome(false, false)
        }
        if (!activity.confirmForeground(result, networkEventId)) {
            return@runCatching ZalroNoRefreshOutcome(false, false)
        }
        // Recorded only after confirmForeground accepts the result for this event.
        activity.foregroundNetworkId = networkEventId
        ZalroNoRefreshOutcome(true, true)
    }.getOrElse { error ->
        if (error is CancellationException) throw error
        // Cancellation was rethrown above; other errors are logged and reported as a failed
        // outcome.
        Log.w("ZalroNoProxyManager", "ZalroNo foreground recovery failed", error)
        ZalroNoRefreshOutcome(
            false,
            false,
        )
    }
}
