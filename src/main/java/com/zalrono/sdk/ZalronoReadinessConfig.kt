/*
 * Holds readiness probe settings and turns them into a JSON request string for a given recovery
 * reason. toJson checks the numeric ranges, then filters each WebSocket header, then trims and
 * checks each probe. Any failed check throws IllegalArgumentException before a result is built.
 */
package com.zalrono.sdk

import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

public data class ZalronoReadinessConfig(
    val probes: List<ZalronoAddressCodeProbe>,
    val totalTimeoutMs: Long = 12_000,
    val hedgeDelayMs: Long = 250,
    val maxCandidatesPerProbe: Int = 4,
    val channel: ZalronoReadinessChannel = ZalronoReadinessChannel.BUSINESS,
    val webSocketHeaders: Map<String, String> = emptyMap(),
    val networkEventId: Long? = null,
) {
    internal fun toJson(reason: ZalronoRecoveryReason): String {
        require(probes.isNotEmpty()) { "ZalroNo readiness probes must not be empty" }
        require(totalTimeoutMs in 1L..120_000L) { "totalTimeoutMs must be between 1 and 120000" }
        // The upper bound is totalTimeoutMs itself, so with the default 12000 a hedge delay of
        // 12001 fails.
        require(hedgeDelayMs in 1L..totalTimeoutMs) { "hedgeDelayMs must be between 1 and totalTimeoutMs" }
        require(maxCandidatesPerProbe in 1..12) { "maxCandidatesPerProbe must be between 1 and 12" }
        val headers = JSONObject()
        webSocketHeaders.forEach { (name, value) ->
            val header = name.trim()
            val normalized = header.lowercase(Locale.ROOT)
            // Compared after trimming and lowercasing, so "Host" and " host " are both rejected,
            // as is any name with an x-zalrono- prefix.
            val blocked = normalized in listOf(
                "host",
                "connection",
                "upgrade",
                "content-length",
                "sec-websocket-key",
                "sec-websocket-version",
            ) || normalized.startsWith("x-zalrono-")
            // Header names must be ASCII token characters; values must not contain CR or LF.
            require(
                header.isNotEmpty() &&
                    !header.any { (it >= '\u0080' || !it.isLetterOrDigit()) && it !in "!#$%&'*+-.^_`|~" } &&
                    !blocked && '\r' !in value && '\n' !in value
            ) { "unsafe WebSocket readiness header: $name" }
            // Stores the trimmed name in its original case, so keys "A" and " A" collapse and the
            // later one in map order wins.
            headers.put(header, value)
        }
        val probeJson = JSONArray()
        probes.forEach { probe ->
            val addressCode = probe.addressCode.trim()
            val path = probe.path.trim()
            require(addressCode.isNotEmpty() &&
                '\r' !in addressCode && '\n' !in addressCode) { "readiness addressCode must be safe and non-empty" }
            // An empty path is allowed only on the BUSINESS channel; otherwise "/ready" passes but
            // "//ready" and "ready" fail.
            require(
                (path.isEmpty() && channel == ZalronoReadinessChannel.BUSINESS) ||
                    (path.startsWith("/") && !path.startsWith("//") &&
                        '\r' !in path && '\n' !in path)
            ) { "readiness path must be absolute or resolved from the tenant service map" }
            probeJson.put(
                JSONObject()
                    .put("address_code", addressCode)
                    .apply {
                        // An empty path sends no path key rather than an empty string.
                        if (path.isNotEmpty()) {
                            put("path", path)
                        }
                    },
            )
        }
        // Reason and channel go out as their wireValue strings, and websocket_headers is always
        // sent, empty when none were given.
        return JSONObject()
            .put("probes", probeJson)
            .put("total_timeout_ms", totalTimeoutMs)
            .put("hedge_delay_ms", hedgeDelayMs)
            .put("max_candidates_per_probe", maxCandidatesPerProbe)
            .put("reason", reason.wireValue)
            .put("channel", channel.wireValue)
            .put("websocket_headers", headers)
            .apply {
                // A null networkEventId leaves the key out instead of writing JSON null.
                networkEventId?.let { put("network_event_id", it) }
            }
            .toString()
    }
}
