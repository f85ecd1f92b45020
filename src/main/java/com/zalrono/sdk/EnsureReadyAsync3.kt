package com.zalrono.sdk

/**
 * Suspending pass-through; reason comes before readinessConfig, in the same order
 * ZalronoSdk.ensureReady takes them.
 */
suspend fun ensureReadyAsync3(
    proxy: ZalronoSdkProxy,
    reason: ZalronoRecoveryReason,
    readinessConfig: ZalronoReadinessConfig
) = ZalronoSdk.ensureReady(proxy, reason, readinessConfig)
