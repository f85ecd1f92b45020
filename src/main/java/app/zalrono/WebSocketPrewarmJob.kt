/*
 * Restarts the proxy for the given channel with the STARTUP reason and logs the error only when it
 * did not start; the result is otherwise discarded.
 */
package app.zalrono

import android.util.Log
import com.zalrono.sdk.ZalronoReadinessChannel
import com.zalrono.sdk.ZalronoRecoveryReason

internal suspend fun webSocketPrewarmJob(
  proxyManager: ZalronoProxyManager,
  channel: ZalronoReadinessChannel,
) {
  val result = proxyManager.restartProxy(
    reason = ZalronoRecoveryReason.STARTUP,
    channel = channel,
  )
  if (!result.started) {
    Log.i("ZalroNoProxyManager", "ZalroNo background WebSocket prewarm deferred: ${result.error}")
  }
}
