/*
 * Starts a managed local proxy and returns it without waiting for readiness, unlike the
 * await-ready variants.
 */
package com.zalrono.sdk

import android.content.Context

internal suspend fun startManagedLocalProxyAsyncBody(
    context: Context?,
    config: ZalronoRuntimeProvisioningConfig,
    proxyConfig: ZalronoSdkLocalProxyConfig,
): ZalronoSdkProxy = ZalronoSdk.startManagedLocalProxy(
    context,
    config,
    proxyConfig,
)
