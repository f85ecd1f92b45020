/*
 * Suspending pass-through to ZalronoSdk.bootstrapRuntime that takes an explicit credential store
 * instead of a Context.
 */
package com.zalrono.sdk

suspend fun bootstrapRuntimeAsyncBody(
    config: ZalronoRuntimeProvisioningConfig,
    proxyConfig: ZalronoSdkLocalProxyConfig,
    credentialStore: ZalronoRuntimeCredentialStore
) = ZalronoSdk.bootstrapRuntime(config, proxyConfig, credentialStore)
