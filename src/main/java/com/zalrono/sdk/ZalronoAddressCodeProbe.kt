package com.zalrono.sdk

/**
 * WebSocket readiness probe. [addressCode] names the service to probe;
 * [path] is the optional endpoint path within that service.
 */
public data class ZalronoAddressCodeProbe(
    val addressCode: String,
    val path: String = "",
)
