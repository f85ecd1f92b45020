/*
 * Builds a (buffer, length) -> Int callback that asks native code for one channel's readiness
 * snapshot JSON of a proxy.
 */
package com.zalrono.sdk

import com.sun.jna.NativeLong

/**
 * The channel reaches native code as its wireValue.
 */
internal fun readinessSnapshotChannelJsonCall(
    proxy: ZalronoSdkProxy,
    channel: ZalronoReadinessChannel
): (ByteArray, NativeLong) -> Int =
    { buffer, bufferLen ->
        ZalronoSdk.native.zalrono_sdk_local_proxy_readiness_snapshot_channel_json(
            proxy.proxyHandle,
            channel.wireValue,
            buffer,
            bufferLen
        )
    }
