/*
 * Publishes the current network state, stores the resulting event id on the activity, then
 * restarts the proxy on the business channel with a route-unavailable reason and that same event
 * id, returning the proxy's start result.
 */
package app.splash

import app.zalrono.ProxyStartResult
import app.network2.NetworkStates
import com.zalrono.sdk.ZalronoReadinessChannel
import com.zalrono.sdk.ZalronoRecoveryReason
import com.lorvevel.club.App
import com.lorvevel.club.ui.SplashActivity

class ZalronoReadinessCheck(
    private val activity: SplashActivity,
    private val app: App
) {
    suspend fun run(): ProxyStartResult {
        val appContext = activity.applicationContext
        activity.networkEventId = NetworkStates.publishState(NetworkStates.currentState(appContext)).eventId
        val proxyResult = app.zalroNoProxyManager.restartProxy(
            reason = ZalronoRecoveryReason.ROUTE_UNAVAILABLE,
            channel = ZalronoReadinessChannel.BUSINESS,
            networkEventId = activity.networkEventId
        )
        return proxyResult
    }
}
