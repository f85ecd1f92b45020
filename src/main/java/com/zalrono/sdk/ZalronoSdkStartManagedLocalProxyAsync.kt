package com.zalrono.sdk

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Starts the managed local proxy in a background coroutine.
 * @param config Backend provisioning configuration.
 * @param proxyConfig Local proxy settings.
 * @param credentialStore Caller-owned credential store.
 * @return The result of [ZalronoSdk.startManagedLocalProxy].
 */
suspend fun ZalronoSdk.startManagedLocalProxyAsync(
    config: ZalronoRuntimeProvisioningConfig,
    proxyConfig: ZalronoSdkLocalProxyConfig,
    credentialStore: ZalronoRuntimeCredentialStore,
) =
    withContext(Dispatchers.IO) {
        // The native start call runs on the IO dispatcher so that suspending callers, such as ones
        // on the main thread, are not blocked.
        startManagedLocalProxy(config, proxyConfig, credentialStore)
    }
