package com.zalrono.sdk

import android.content.Context

internal suspend fun startManagedLocalProxyAndAwaitReadyFromContext(
    context: Context?,
    config: ZalronoRuntimeProvisioningConfig,
    proxyConfig: ZalronoSdkLocalProxyConfig,
    readinessConfig: ZalronoReadinessConfig,
) = ZalronoSdk.startManagedLocalProxy(
    context,
    config,
    proxyConfig,
).copy(readinessConfig = readinessConfig).let { proxy ->
    try {
        // Yields ensureReady's result; the proxy passed in already holds readinessConfig.
        ZalronoSdk.ensureReady(proxy, ZalronoRecoveryReason.STARTUP, readinessConfig)
    } catch (e: Throwable) {
        // Stop the proxy if it never became ready; a failure while stopping is ignored.
        runCatching { ZalronoSdk.stop(proxy) }
        // Catching Throwable covers coroutine cancellation too; the original error is rethrown
        // unchanged.
        throw e
    }
}
