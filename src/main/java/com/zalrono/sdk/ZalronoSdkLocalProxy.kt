/*
 * Holds a local proxy's handle and listen address, and builds plain-HTTP URLs from listenAddr.
 */
package com.zalrono.sdk

data class ZalronoSdkLocalProxy(
    val proxyHandle: Long,
    val listenAddr: String,
) {
    val diagnosticsUrl: String
        get() = "http://$listenAddr/__zalrono/diagnostics"

    /**
     * The path passes through normalizeLoopbackPath before it is appended.
     */
    fun loopbackUrl(path: String = "/"): String =
        "http://$listenAddr${normalizeLoopbackPath(path)}"
}
