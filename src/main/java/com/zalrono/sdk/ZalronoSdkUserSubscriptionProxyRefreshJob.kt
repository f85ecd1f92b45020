/*
 * Loops over user-subscription proxy refreshes until the scope is cancelled or the mode is
 * disabled. A persisting config is reloaded from the store before and after each refresh. A blank
 * store clears the overlay and ends the loop.
 */
package com.zalrono.sdk

import android.content.Context

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Auto-refresh loop: refresh, honor `nextRefreshAt`, stop when disabled or store cleared.
 * After a failed refresh the overlay is cleared and the refresh is retried a minute later.
 */
internal suspend fun runUserSubscriptionProxyRefreshJob(
  scope: CoroutineScope,
  initialConfig: ZalronoUserSubscriptionProxyConfig,
  store: ZalronoUserSubscriptionProxyStore?,
  context: Context,
  proxy: ZalronoSdkProxy,
  dispatcher: CoroutineDispatcher,
) {
  var config = initialConfig
  val failureRetryMillis = 60_000L
  while (scope.isActive && config.mode != ZalronoUserProxyMode.DISABLED) {
    if (config.persist && store != null) {
      val blob = store.load()
      if (blob.isNullOrBlank()) {
        runCatching { ZalronoSdk.clearUserSubscriptionOverlay(proxy) }
        return
      }
      // An unparsable blob keeps the previous config rather than stopping the loop.
      runCatching { ZalronoUserSubscriptionProxyConfig.fromJson(blob) }.getOrNull()?.let { config = it }
    }
    if (config.mode == ZalronoUserProxyMode.DISABLED) {
      runCatching { ZalronoSdk.clearUserSubscriptionOverlay(proxy) }
      return
    }

    val status =
      try {
        ZalronoSdk.refreshUserSubscriptionProxyAsync(context, proxy, config, dispatcher, store)
      } catch (error: Throwable) {
        runCatching { ZalronoSdk.clearUserSubscriptionOverlay(proxy) }
        delay(failureRetryMillis)
        // Skipping the wait below, the next pass re-reads the store before retrying.
        continue
      }

    if (config.persist && store != null) {
      val blob = store.load()
      if (blob.isNullOrBlank()) {
        runCatching { ZalronoSdk.clearUserSubscriptionOverlay(proxy) }
        return
      }
      runCatching { ZalronoUserSubscriptionProxyConfig.fromJson(blob) }.getOrNull()?.let { config = it }
    }

    val nowMs = System.currentTimeMillis()
    // Without nextRefreshAt, the interval is floored at 60 seconds, so a 30-second setting waits
    // 60,000 ms.
    val targetWallMs = status.nextRefreshAt ?: (nowMs + config.refreshIntervalSeconds.coerceAtLeast(60L) * 1_000L)
    // A nextRefreshAt already in the past still waits the one-minute minimum.
    val waitMs = (targetWallMs - nowMs).coerceAtLeast(failureRetryMillis)
    delay(waitMs)
  }
}
