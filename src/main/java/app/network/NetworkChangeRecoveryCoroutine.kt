/*
 * Debounces a network change: after a short wait it starts a network-changed recovery, but only if
 * the activity's network generation is unchanged and monitoring is still live.
 */
package app.network

import com.zalrono.sdk.ZalronoRecoveryReason
import com.lorvevel.club.MainActivity
import kotlinx.coroutines.delay

 class NetworkChangeRecoveryCoroutine(
    private val startGeneration: Long,
    private val activity: MainActivity,
    private val retryOnRecovery: Boolean
) {
    suspend fun run() {
        delay(400L)
        // A newer change bumps the generation and schedules its own run, so this stale one does
        // nothing.
        if (startGeneration == activity.networkGeneration) {
            val monitor = activity.networkMonitor
            if (monitor != null && monitor.isActive && !activity.destroyed) {
                activity.startRecovery(
                    ZalronoRecoveryReason.NETWORK_CHANGED,
                    startGeneration,
                    ResetSessionAction(startGeneration, activity),
                    NetworkRecoveryAction(startGeneration, activity, retryOnRecovery)
                )
            }
        }
    }
}
