package com.zalrono.sdk

/**
 * Suspending pass-through; reason comes before readinessConfig, in the same order
 * ZalronoSdk.ensureReady takes them.
 */
suspend fun ensureReadyAsyncBody(
    proxy: ZalronoSdkProxy,
    reason: ZalronoRecoveryReason,
    readinessConfig: ZalronoReadinessConfig
) = ZalronoSdk.ensureReady(proxy, reason, readinessConfig)
