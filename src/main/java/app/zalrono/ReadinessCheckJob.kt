/*
 * Starts or reuses the proxy, then confirms through the SDK that the requested readiness channel
 * is usable. The snapshot from proxyReadinessSnapshotJob is returned unchanged when it did not
 * start, when the managed-startup business shortcut applies, when it has no address config, or
 * when the SDK reports ready. Otherwise a copy is returned with started set to false, an error
 * message and a route-unavailable diagnostic.
 */
package app.zalrono

import android.util.Log
import com.zalrono.sdk.ZalronoReadinessChannel
import com.zalrono.sdk.ZalronoReadinessState
import com.zalrono.sdk.ZalronoRecoveryReason
import com.zalrono.sdk.ZalronoSdk
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun readinessCheckJob(
  proxyManager: ZalronoProxyManager,
  forceRestart: Boolean,
  readinessTimeoutMs: Long?,
  readinessChannel: ZalronoReadinessChannel,
  reason: ZalronoRecoveryReason,
  sdkExtras: Map<String, Any?>,
): ProxyStartResult {
  // The locked start runs on the IO dispatcher, so the caller's context is not blocked while the
  // proxy starts.
  val snapshot = withContext(Dispatchers.IO) {
    proxyReadinessSnapshotJob(proxyManager, forceRestart, readinessTimeoutMs)
  }
  if (!snapshot.started) {
    return snapshot
  }
  // Managed proxies skip the SDK check for business traffic at startup.
  if (snapshot.source == "managed" && readinessChannel == ZalronoReadinessChannel.BUSINESS && reason == ZalronoRecoveryReason.STARTUP) {
    return snapshot
  }

  val activeProxy = proxyManager.activeProxy
  if (activeProxy == null) {
    val message = "ZalroNo SDK readiness unavailable: proxy missing"
    // A started snapshot without an active proxy is reported as a failure rather than passed on as
    // started.
    return snapshot.copy(
      started = false,
      error = message,
      diagnostic = proxyManager.routeUnavailableDiagnostic(message),
    )
  }

  val addressConfig = snapshot.addressConfig ?: return snapshot
  return try {
    val readinessConfig = proxyManager.buildReadinessConfig(
      config = addressConfig,
      readinessChannel = readinessChannel,
      readinessTimeoutMs = readinessTimeoutMs,
      sdkExtras = sdkExtras,
    )
    val result = ZalronoSdk.ensureReadyAsync(
      proxy = activeProxy,
      reason = reason,
      channel = readinessChannel,
      config = readinessConfig,
    )
    // The label pairs channel and reason; for example, BUSINESS with STARTUP logs as
    // business_startup.
    proxyManager.logReadinessSummary(
      "${readinessChannel.name.lowercase()}_${reason.name.lowercase()}",
      result.diagnostic,
    )
    // WebSocket readiness is read from the diagnostic's webSocketReady flag, while every other
    // channel needs the overall state to be READY.
    val ready = if (readinessChannel == ZalronoReadinessChannel.WEBSOCKET) {
      result.diagnostic.webSocketReady
    } else {
      result.state == ZalronoReadinessState.READY
    }
    if (ready) {
      snapshot
    } else {
      val message = proxyManager.readinessUnavailableMessage(
        result.state,
        result.diagnostic.unavailableAddressCodes,
      )
      Log.w("ZalroNoProxyManager", message)
      snapshot.copy(
        started = false,
        error = message,
        diagnostic = proxyManager.routeUnavailableDiagnostic(message),
        readinessDiagnostic = result.diagnostic,
      )
    }
  } catch (exception: CancellationException) {
    throw exception
  } catch (exception: Exception) {
    val message = "ZalroNo SDK readiness unavailable: ${exception.message ?: exception.javaClass.name}"
    Log.w("ZalroNoProxyManager", message)
    snapshot.copy(
      started = false,
      error = message,
      diagnostic = proxyManager.routeUnavailableDiagnostic(message),
    )
  }
}
