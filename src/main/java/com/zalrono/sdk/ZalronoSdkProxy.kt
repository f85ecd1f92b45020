/*
 * Holds a session's proxy handles and listen address, and builds plain-HTTP URLs to that address
 * when they are read.
 */
package com.zalrono.sdk

data class ZalronoSdkProxy(
    val sessionHandle: Long,
    val proxyHandle: Long,
    val listenAddr: String,
    val readinessConfig: ZalronoReadinessConfig? = null,
) {
    val diagnosticsUrl: String
        get() = "http://$listenAddr/__zalrono/diagnostics"

    fun loopbackUrl(path: String = "/"): String = "http://$listenAddr${normalizeLoopbackPath(path)}"
}
