/*
 * Builds a (buffer, length) -> Int callback for the proxy's readiness snapshot JSON; no channel is
 * passed.
 */
package com.zalrono.sdk

import com.sun.jna.NativeLong

internal fun readinessSnapshotJsonCall(proxy: ZalronoSdkProxy): (ByteArray, NativeLong) -> Int =
    { buffer, bufferLen -> ZalronoSdk.native.zalrono_sdk_local_proxy_readiness_snapshot_json(proxy.proxyHandle, buffer, bufferLen) }
