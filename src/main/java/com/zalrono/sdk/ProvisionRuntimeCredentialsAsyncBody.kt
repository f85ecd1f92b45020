package com.zalrono.sdk

/**
 * Forwards to the credential-store overload of ZalronoSdk.provisionRuntimeCredentials unchanged.
 */
internal suspend fun provisionRuntimeCredentialsAsyncBody(
    config: ZalronoRuntimeProvisioningConfig,
    credentialStore: ZalronoRuntimeCredentialStore,
): ZalronoRuntimeCredentials = ZalronoSdk.provisionRuntimeCredentials(config, credentialStore)
