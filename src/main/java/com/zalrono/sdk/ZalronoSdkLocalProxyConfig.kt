/*
 * Holds the settings for a local proxy and serializes them into one flat JSON object through
 * toJson. toJson collects each "key":value pair with local helpers, and every string passes
 * through the private jsonString escaper. Null optional fields are left out entirely rather than
 * written as null. The user subscription block is embedded only when its mode is not DISABLED,
 * using that config's own serializer. Keys appear in the order toJson adds them.
 */
package com.zalrono.sdk

data class ZalronoSdkLocalProxyConfig(
    val proxyMode: ZalronoSdkProxyMode = ZalronoSdkProxyMode.AUTO,
    val listenHost: String = "127.0.0.1",
    val listenPort: Int = 0,
    val autoDetectTimeoutMs: Long = 0x00C8L,
    val probeBeforeStart: Boolean? = true,
    val probeUrl: String? = null,
    val probeExpectedStatus: Int? = 200,
    val initialProbeLimit: Int? = null,
    val probeLimit: Int? = null,
    val probeConcurrency: Int? = null,
    val probeRefreshIntervalSeconds: Long? = null,
    val entryRefreshIntervalSeconds: Long? = null,
    val entryRefreshFailureRatio: Double? = null,
    val entryRefreshFailureCount: Int? = null,
    val entryRefreshMinTriggerSeconds: Long? = null,
    val entrySyncCachePath: String? = null,
    val userSubscriptionProxyConfig: ZalronoUserSubscriptionProxyConfig? = null
) {
    // Quotes and escapes a value as a JSON string literal.
    private fun jsonString(value: String): String = buildString {
        append('"')
        value.forEach { char ->
            when (char) {
                '"' -> append("\\\"")
                '\\' -> append("\\\\")
                '\b' -> append("\\b")
                '\u000C' -> append("\\f")
                '\n' -> append("\\n")
                '\r' -> append("\\r")
                '\t' -> append("\\t")
                else -> {
                    if (char < ' ') {
                        append("\\u")
                        append(char.code.toString(16).padStart(4, '0'))
                    } else {
                        // All other characters, including non-ASCII ones, are copied unchanged.
                        append(char)
                    }
                }
            }
        }
        append('"')
    }

    fun toJson(): String {
        val fields = buildList {
            fun appendString(key: String, value: String) {
                add("${jsonString(key)}:${jsonString(value)}")
            }

            fun appendOptionalString(key: String, value: String?) {
                value?.let { appendString(key, it) }
            }

            fun appendNumber(key: String, value: Number?) {
                if (value != null) {
                    // The number is written unquoted by its toString, e.g. a listenPort of 0 gives
                    // "listen_port":0 and a ratio of 0.5 gives 0.5.
                    add("${jsonString(key)}:$value")
                }
            }

            fun appendBoolean(key: String, value: Boolean?) {
                if (value != null) {
                    add("${jsonString(key)}:$value")
                }
            }

            // proxyMode and listenHost are non-nullable, so these two pairs are always emitted and
            // the object is never empty.
            appendString("proxy_mode", proxyMode.wireValue)
            appendString("listen_host", listenHost)
            appendNumber("listen_port", listenPort)
            appendNumber("auto_detect_timeout_ms", autoDetectTimeoutMs)
            appendBoolean("probe_before_start", probeBeforeStart)
            appendOptionalString("probe_url", probeUrl)
            appendNumber("probe_expected_status", probeExpectedStatus)
            appendNumber("initial_probe_limit", initialProbeLimit)
            appendNumber("probe_limit", probeLimit)
            appendNumber("probe_concurrency", probeConcurrency)
            appendNumber("probe_refresh_interval_seconds", probeRefreshIntervalSeconds)
            appendNumber("entry_refresh_interval_seconds", entryRefreshIntervalSeconds)
            appendNumber("entry_refresh_failure_ratio", entryRefreshFailureRatio)
            appendNumber("entry_refresh_failure_count", entryRefreshFailureCount)
            appendNumber("entry_refresh_min_trigger_seconds", entryRefreshMinTriggerSeconds)
            appendOptionalString("entry_sync_cache_path", entrySyncCachePath)

            userSubscriptionProxyConfig?.let { subscriptionConfig ->
                if (subscriptionConfig.mode != ZalronoUserProxyMode.DISABLED) {
                    // The nested text is inserted as it is, with no quoting or escaping, so it
                    // appears in the output exactly as toNativeRuntimeJson returns it.
                    add("${jsonString("user_subscription")}:${subscriptionConfig.toNativeRuntimeJson()}")
                }
            }
        }

        // Pairs are joined with commas and no whitespace.
        return fields.joinToString(prefix = "{", separator = ",", postfix = "}")
    }
}
