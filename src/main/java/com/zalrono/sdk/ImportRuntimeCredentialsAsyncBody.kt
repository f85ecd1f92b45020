/*
 * Suspending pass-through to ZalronoSdk.importRuntimeCredentials with an explicit credential
 * store; credentialsJson is forwarded unparsed.
 */
package com.zalrono.sdk

suspend fun importRuntimeCredentialsAsyncBody(
    config: ZalronoRuntimeProvisioningConfig,
    credentialStore: ZalronoRuntimeCredentialStore,
    credentialsJson: String
) = ZalronoSdk.importRuntimeCredentials(config, credentialStore, credentialsJson)
