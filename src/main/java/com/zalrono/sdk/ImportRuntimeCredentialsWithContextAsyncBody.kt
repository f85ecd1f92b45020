package com.zalrono.sdk

import android.content.Context

/**
 * Pass-through; credentialsJson is handed to ZalronoSdk without being parsed here.
 */
suspend fun importRuntimeCredentialsWithContextAsyncBody(
    context: Context,
    config: ZalronoRuntimeProvisioningConfig,
    credentialsJson: String
) = ZalronoSdk.importRuntimeCredentials(context, config, credentialsJson)
