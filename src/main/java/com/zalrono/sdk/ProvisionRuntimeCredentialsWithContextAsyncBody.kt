package com.zalrono.sdk

import android.content.Context

/**
 * Forwards to ZalronoSdk.provisionRuntimeCredentials, passing a possibly null context through
 * unchanged.
 */
internal suspend fun provisionRuntimeCredentialsWithContextAsyncBody(
    context: Context?,
    config: ZalronoRuntimeProvisioningConfig,
): ZalronoRuntimeCredentials = ZalronoSdk.provisionRuntimeCredentials(context, config)
