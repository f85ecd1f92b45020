package app.network

import android.webkit.CookieManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.tunnel.TunnelState
import com.lorvevel.club.App
import com.lorvevel.club.MainActivity
import kotlinx.coroutines.launch

/** Tracks MainActivity moving between foreground and background. */
class AppLifecycleObserver(val activity: MainActivity) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        // App entering foreground
        val wasBackground = activity.inBackground
        activity.inBackground = false
        // This runs only on a real background-to-foreground transition. suppressResume skips the
        // resume work but still clears inBackground.
        if (wasBackground && !activity.suppressResume) {
            // Resume the tunnel unless it is disconnected
            val tunnelManager = (activity.application as App).tunnelManager
            if (tunnelManager != null && tunnelManager.state != TunnelState.DISCONNECTED) {
                tunnelManager.scope.launch { tunnelManager.onAppForeground() }
            }
            // Reload if a reload is pending and the network is connected.
            if (activity.needsReload && activity.networkState?.connected == true) {
                activity.reloadPage(false)
                // The reload takes the place of the guard check and the foreground-resumed event.
                return
            }
            activity.recoverProxy(onResult = { ok ->
                if (ok) {
                    activity.dispatchForegroundResumed()
                }
            })
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        // App leaving foreground.
        if (!activity.inBackground) {
            activity.inBackground = true
            // A running voice recording is finished and sent, and the web version's pending mark is
            // cleared first, because the process may be killed while in the background.
            activity.saveSession(null)
            activity.flushSession()
            activity.pendingWebVersion?.let(activity.validationTracker()::clearPendingValidation)
            val tunnelManager = (activity.application as App).tunnelManager
            tunnelManager?.stopHeartbeat()
            // The WebView may not have been created yet.
            val webView = try {
                activity.webView
            } catch (_: UninitializedPropertyAccessException) {
                null
            }
            // The background event is not sent while a page is loading.
            if (webView != null && !activity.pageLoading) {
                webView.evaluateJavascript(
                    "window.dispatchEvent(new Event('native-app-background'))",
                    null,
                )
            }
            // Cookies are written to storage now, before the process can be killed in the
            // background.
            CookieManager.getInstance().flush()
        }
    }
}
