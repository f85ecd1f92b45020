package com.zalrono.sdk

internal suspend fun startManagedLocalProxyAndAwaitReadyFromCredentials(
    config: ZalronoRuntimeProvisioningConfig,
    proxyConfig: ZalronoSdkLocalProxyConfig,
    credentialStore: ZalronoRuntimeCredentialStore,
    readinessConfig: ZalronoReadinessConfig,
) = ZalronoSdk.startManagedLocalProxy(
    config,
    proxyConfig,
    credentialStore,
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
