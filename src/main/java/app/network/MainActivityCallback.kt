/*
 * Dispatches MainActivity callbacks by kind. Kind 0 takes a proxy failure reason, logs it, shows a
 * toast and closes the activity. Kinds 1 and 2 take a Boolean and go through applyScreenState. Any
 * other kind takes a NetworkState. That state is published to get an event id and change flags,
 * announced to the page as a JavaScript event and forwarded to the tunnel manager, and it may
 * trigger a page reload.
 */
package app.network

import android.util.Log
import android.widget.Toast
import app.network2.NetworkState
import app.network2.NetworkStates
import app.tunnel.TunnelState
import com.funpoker.app.R
import com.lorvevel.club.App
import com.lorvevel.club.MainActivity
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/** Callbacks used by MainActivity, selected by [kind]. */
class MainActivityCallback(
    val activity: MainActivity,
    val kind: Int,
) : (Any) -> Unit {
    /**
     * Kind 1 toggles keep-screen-on; kind 2, and any other kind, ignores keepOn and only clears
     * checkInProgress.
     */
    fun applyScreenState(keepOn: Boolean) {
        when (kind) {
            1 -> {
                activity.keepScreenOn = keepOn
                if (keepOn) {
                    activity.webView.settings.textZoom = 100
                    activity.window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else {
                    // Text zoom follows the system font scale, clamped to 100–200: fontScale 1.3
                    // gives 130, 0.85 gives 85 and is raised to 100, and 2.5 gives 250 and is
                    // lowered to 200.
                    activity.webView.settings.textZoom = (
                        100 * activity.webView.resources.configuration.fontScale
                    )
                        .roundToInt()
                        .coerceIn(100, 200)
                    activity.window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }
            else -> {
                activity.checkInProgress = false
            }
        }
    }

    override fun invoke(v: Any) {
        when (kind) {
            0 -> {
                val reason = v as String
                Log.e("ZalroNoProxyManager", reason)
                Toast.makeText(activity, R.string.zalrono_webview_proxy_unavailable, Toast.LENGTH_LONG).show()
                activity.finish()
            }
            1 -> applyScreenState(v as Boolean)
            2 -> applyScreenState(v as Boolean)
            else -> {
                val networkState = v as NetworkState
                activity.networkState = networkState
                // publishState supplies the event id that the verify and recovery coroutines
                // compare with activity.networkEventId to discard stale results, so it is stored
                // before any work that may read it.
                val publication = NetworkStates.publishState(networkState)
                val eventId = publication.eventId
                activity.networkEventId = eventId
                val available = networkState.connected
                val validated = networkState.validated
                val validationChanged = publication.validationChanged
                val validatedNetworkChanged =
                    validationChanged && validated
                // A reload is needed only while connected, and only when the network changed, when
                // validation just became true, or when an earlier loss left needsReload set and
                // the network is now validated; for example, a drop followed by a validated
                // reconnect reloads.
                val needsRepeatedReload =
                    available && (
                        publication.changed ||
                            validatedNetworkChanged ||
                            (activity.needsReload && validated)
                    )

                // Report to JS
                activity.webView.evaluateJavascript(
                    "window.dispatchEvent(new CustomEvent('native-network-change',{detail:{connected:$available,changed:${publication.changed},validationChanged:$validationChanged,validated:$validated,networkEventId:$eventId}}))",
                    null,
                )

                // Notify tunnel manager
                val tunnelManager = (activity.application as App).tunnelManager
                if (available) {
                    if (tunnelManager != null) {
                        tunnelManager.networkAvailable = true
                        if (tunnelManager.state != TunnelState.CONNECTED) {
                            Log.i("TunnelManager", "Network available, triggering reconnect")
                            tunnelManager.scope.launch { tunnelManager.reconnect() }
                        }
                    }
                } else {
                    // On loss, pending WebView work is dropped and needsReload is set so the next
                    // connected, validated event reloads the page.
                    activity.webViewState.pendingRequest = null
                    activity.webViewState.pendingResult = null
                    activity.needsReload = true
                    // Cancel all background jobs
                    activity.connectJob?.cancel()
                    activity.connectJob = null
                    activity.heartbeatJob?.cancel()
                    activity.heartbeatJob = null
                    activity.monitorJob?.cancel()
                    activity.monitorJob = null
                    if (tunnelManager != null) {
                        tunnelManager.networkAvailable = false
                        tunnelManager.stopHeartbeat()
                        Log.i("TunnelManager", "Network lost, heartbeat stopped")
                    }
                }
                if (needsRepeatedReload) {
                    activity.needsReload = true
                    // Only a real network or validation change clears pending requests and cancels
                    // the heartbeat and monitor jobs; a reload owed only to needsReload leaves
                    // them running.
                    if (publication.changed || validatedNetworkChanged) {
                        activity.webViewState.pendingRequest = null
                        activity.webViewState.pendingResult = null
                        activity.heartbeatJob?.cancel()
                        activity.heartbeatJob = null
                        activity.monitorJob?.cancel()
                        activity.monitorJob = null
                    }
                    activity.reloadPage(false)
                }
            }
        }
    }
}
