/*
 * Enables or refreshes the user subscription proxy, then refreshes the user overlay. With no
 * active proxy, or one whose loopback check fails, the SDK enable call is used; otherwise the
 * active proxy is refreshed.
 */
package app.zalrono

import com.zalrono.sdk.ZalronoSdk
import com.zalrono.sdk.ZalronoUserProxyFallback
import com.zalrono.sdk.ZalronoUserProxyMode
import com.zalrono.sdk.ZalronoUserProxyStatus
import com.zalrono.sdk.ZalronoUserSubscriptionProxyConfig

internal suspend fun refreshUserProxyJob(
  userId: String,
  mode: ZalronoUserProxyMode,
  fallback: ZalronoUserProxyFallback,
  proxyManager: ZalronoProxyManager,
): ZalronoUserProxyStatus {
  val config = ZalronoUserSubscriptionProxyConfig(
    subscriptionUrl = userId,
    mode = mode,
    fallback = fallback,
  )
  val activeProxy = proxyManager.activeProxy
  val status = if (activeProxy == null || !proxyManager.isLoopbackHealthy(activeProxy)) {
    ZalronoSdk.enableUserSubscriptionProxyAsync(proxyManager.context, config)
  } else {
    ZalronoSdk.refreshUserSubscriptionProxyAsync(proxyManager.context, activeProxy, config)
  }
  // activeProxy is read again after the SDK call rather than reusing the earlier value, and when
  // it is null the overlay is left alone.
  proxyManager.activeProxy?.let { proxyManager.refreshUserOverlay(it) }
  return status
}
