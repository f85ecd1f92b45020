/*
 * Runs the manager's startProxy while holding its startLock, so concurrent callers start or
 * restart the proxy one at a time.
 */
package app.zalrono

import kotlinx.coroutines.sync.withLock

internal suspend fun proxyReadinessSnapshotJob(
  proxyManager: ZalronoProxyManager,
  forceRestart: Boolean,
  readinessTimeoutMs: Long?,
): ProxyStartResult =
  proxyManager.startLock.withLock {
    proxyManager.startProxy(
      restart = forceRestart,
      readinessTimeoutMs = readinessTimeoutMs,
    )
  }
