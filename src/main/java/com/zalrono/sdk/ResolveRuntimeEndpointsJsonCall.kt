/*
 * Builds a (buffer, length) -> Int callback that serializes the provisioning config, with an
 * optional subscription proxy config, and passes that JSON to the native resolve call.
 */
package com.zalrono.sdk

import com.sun.jna.NativeLong

/**
 * The config JSON is rebuilt on every invocation, so a repeated call serializes it again.
 */
internal fun resolveRuntimeEndpointsJsonCall(
    config: ZalronoRuntimeProvisioningConfig,
    userSubscriptionProxyConfig: ZalronoUserSubscriptionProxyConfig?
): (ByteArray, NativeLong) -> Int =
    { buffer, bufferLen ->
        ZalronoSdk.native.zalrono_sdk_runtime_credentials_resolve_json(
            ZalronoSdk.runtimeProvisioningConfigJson(
                config = config,
                userSubscriptionProxyConfig = userSubscriptionProxyConfig
            ),
            buffer,
            bufferLen
        )
    }
