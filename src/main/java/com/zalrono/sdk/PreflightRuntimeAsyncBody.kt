package com.zalrono.sdk

/**
 * Suspending wrapper that forwards its arguments unchanged to ZalronoSdk.preflightRuntime.
 */
internal suspend fun preflightRuntimeAsyncBody(
    config: ZalronoRuntimeProvisioningConfig,
    credentialStore: ZalronoRuntimeCredentialStore,
    requiredAddressCodes: List<String>,
): ZalronoSdkRuntimePreflight = ZalronoSdk.preflightRuntime(
    config = config,
    credentialStore = credentialStore,
    requiredAddressCodes = requiredAddressCodes,
)
