/*
 * Runs ensureReady on a copy of readinessConfig with the channel overridden, then copies the given
 * proxy into the result.
 */
package com.zalrono.sdk

suspend fun ensureReadyOnChannelAsyncBody(
    proxy: ZalronoSdkProxy,
    reason: ZalronoRecoveryReason,
    readinessConfig: ZalronoReadinessConfig,
    channel: ZalronoReadinessChannel
) = ZalronoSdk.ensureReady(proxy, reason, readinessConfig.copy(channel = channel))
    .copy(proxy = proxy)
