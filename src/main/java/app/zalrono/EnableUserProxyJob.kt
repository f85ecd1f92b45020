/*
 * Builds a user subscription proxy config from the caller's mode and fallback, with userId placed
 * in subscriptionUrl, and returns the status from the SDK's refreshUserSubscriptionProxyAsync,
 * called with the manager's context and no explicit proxy.
 */
package app.zalrono

import com.zalrono.sdk.ZalronoSdk
import com.zalrono.sdk.ZalronoUserProxyFallback
import com.zalrono.sdk.ZalronoUserProxyMode
import com.zalrono.sdk.ZalronoUserProxyStatus
import com.zalrono.sdk.ZalronoUserSubscriptionProxyConfig

internal suspend fun enableUserProxyJob(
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
  return ZalronoSdk.refreshUserSubscriptionProxyAsync(proxyManager.context, config = config)
}
