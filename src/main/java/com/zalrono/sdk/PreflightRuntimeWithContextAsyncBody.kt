/*
 * Suspending pass-through to ZalronoSdk.preflightRuntime that forwards the required address codes
 * unchanged.
 */
package com.zalrono.sdk

import android.content.Context

suspend fun preflightRuntimeWithContextAsyncBody(
    context: Context,
    config: ZalronoRuntimeProvisioningConfig,
    requiredAddressCodes: List<String>
) = ZalronoSdk.preflightRuntime(context, config, requiredAddressCodes)
