/*
 * Checks whether the update service route is reachable through the manager's active proxy, using
 * one SDK readiness probe on the business channel.
 */
package app.zalrono

import android.util.Log
import com.zalrono.sdk.ZalronoAddressCodeProbe
import com.zalrono.sdk.ZalronoReadinessChannel
import com.zalrono.sdk.ZalronoReadinessConfig
import com.zalrono.sdk.ZalronoReadinessState
import com.zalrono.sdk.ZalronoRecoveryReason
import com.zalrono.sdk.ZalronoSdk
import kotlinx.coroutines.CancellationException

/**
 * Returns true only when the SDK reports READY and the update address code is among the ready
 * codes. No active proxy, a config failure or any exception but cancellation gives false.
 */
internal suspend fun ensureUpdateServiceReadyJob(
  proxyManager: ZalronoProxyManager,
  reason: ZalronoRecoveryReason,
): Boolean {
  val activeProxy = proxyManager.activeProxy ?: return false
  // Building the route config is guarded on its own and catches any Throwable, so a failure there
  // logs and returns false before any SDK call is made.
  val routeConfig = try {
    ZalroNoAddressCodeConfig(
      "app_service",
      "update_service",
      "http",
      "http",
      "/api/v1/ready",
      "/ws",
    )
  } catch (error: Throwable) {
    Log.w("ZalroNoProxyManager", "ZalroNo update route config unavailable: ${error.message}")
    return false
  }

  return try {
    // One probe for the normalized update address code, bounded to 12 seconds overall and at most
    // 4 candidates.
    val readinessConfig = ZalronoReadinessConfig(
      probes = listOf(ZalronoAddressCodeProbe(routeConfig.normalizedUpdateAddressCode)),
      totalTimeoutMs = 12_000L,
      maxCandidatesPerProbe = 4,
      channel = ZalronoReadinessChannel.BUSINESS,
    )
    val result = ZalronoSdk.ensureReadyAsync(
      proxy = activeProxy,
      reason = reason,
      channel = ZalronoReadinessChannel.BUSINESS,
      config = readinessConfig,
    )
    // The summary label lower-cases the reason, so STARTUP logs as update_service_startup.
    proxyManager.logReadinessSummary("update_service_${reason.name.lowercase()}", result.diagnostic)
    val addressCode = routeConfig.normalizedUpdateAddressCode
    result.state == ZalronoReadinessState.READY && result.diagnostic.readyAddressCodes.contains(addressCode)
  } catch (exception: CancellationException) {
    throw exception
  } catch (exception: Exception) {
    Log.w("ZalroNoProxyManager", "ZalroNo update route unavailable: ${exception.message ?: exception.javaClass.name}")
    false
  }
}
