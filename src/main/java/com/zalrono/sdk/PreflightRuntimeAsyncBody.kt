package com.zalrono.sdk

/**
 * Suspending wrapper that forwards its arguments unchanged to ZalronoSdk.preflightRuntime.
 */
internal suspend fun preflightRuntimeAsyncBody(
    config: ZalronoRuntimeProvisioningConfig,
    credentialStore: ZalronoRuntimeCredentialStore,
    requiredAddressCodes: List<String>,
): ZalronoRuntimePreflightStatus = ZalronoSdk.preflightRuntime(
    config = config,
    credentialStore = credentialStore,
    requiredAddressCodes = requiredAddressCodes,
)
