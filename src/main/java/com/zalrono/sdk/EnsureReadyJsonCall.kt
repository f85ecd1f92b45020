package com.zalrono.sdk

import com.sun.jna.NativeLong

// Writes the ensure-ready JSON result into the caller's buffer and returns the native status code.
internal class EnsureReadyJsonCall(
    private val proxy: ZalronoSdkProxy,
    private val readinessConfig: ZalronoReadinessConfig,
    private val reason: ZalronoRecoveryReason
) : (ByteArray, NativeLong) -> Int {
    override fun invoke(out: ByteArray, outLen: NativeLong): Int {
        // The config JSON is rebuilt with the reason on every invoke; out and outLen are passed to
        // native unchanged.
        return ZalronoSdk.native.zalrono_sdk_local_proxy_ensure_ready_json(
            proxy.proxyHandle,
            readinessConfig.toJson(reason),
            out,
            outLen
        )
    }
}
