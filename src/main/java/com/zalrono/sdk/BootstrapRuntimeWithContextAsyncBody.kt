package com.zalrono.sdk

import android.content.Context

/**
 * Suspending pass-through to ZalronoSdk.bootstrapRuntime; the Context argument selects that
 * overload.
 */
suspend fun bootstrapRuntimeWithContextAsyncBody(
    context: Context,
    config: ZalronoRuntimeProvisioningConfig,
    proxyConfig: ZalronoSdkLocalProxyConfig
) = ZalronoSdk.bootstrapRuntime(context, config, proxyConfig)
