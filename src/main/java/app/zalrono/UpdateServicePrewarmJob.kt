/*
 * Runs startup recovery and logs a deferred update service prewarm only when recovery returns
 * false.
 */
package app.zalrono

import android.util.Log

internal suspend fun updateServicePrewarmJob(proxyManager: ZalronoProxyManager) {
  if (proxyManager.runStartupRecovery()) {
    return
  }
  Log.i("ZalroNoProxyManager", "ZalroNo background update_service prewarm deferred")
}
