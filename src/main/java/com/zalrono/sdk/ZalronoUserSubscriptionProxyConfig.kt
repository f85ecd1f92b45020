/*
 * Holds the settings for a user-supplied proxy subscription and converts them to and from JSON.
 * toJson writes snake_case keys and fromJson reads the same keys back, filling any missing ones
 * with the constructor's defaults. toNativeRuntimeJson writes a separate, smaller shape for the
 * native runtime. The raw subscription content can be left out of toJson's output.
 */
package com.zalrono.sdk

import org.json.JSONArray
import org.json.JSONObject

/**
 * The defaults give a one-hour refresh (3600 seconds), a 2,097,152-byte (2 MiB) size cap and eight
 * allowed protocol names. As a data class, its equals and copy cover every constructor field,
 * including the raw subscription content.
 */
data class ZalronoUserSubscriptionProxyConfig(
    val subscriptionUrl: String? = null,
    val subscriptionContent: String? = null,
    val subscriptionUserinfo: String? = null,
    val profileUpdateInterval: String? = null,
    val profileWebPageUrl: String? = null,
    val mode: ZalronoUserProxyMode = ZalronoUserProxyMode.PREFER_USER,
    val fallback: ZalronoUserProxyFallback = ZalronoUserProxyFallback.ZALRONO_ENTRIES,
    val refreshIntervalSeconds: Long = 3600,
    val persist: Boolean = true,
    val allowedProtocols: Set<String> = setOf(
        "vless",
        "vmess",
        "trojan",
        "ss",
        "ssr",
        "socks5",
        "hysteria2",
        "tuic"
    ),
    val requireEncryptedGateway: Boolean = true,
    val maxSubscriptionBytes: Long = 2 * 1024 * 1024
) {
    /** @param includeContent whether the raw subscription content is written into the JSON. */
    internal fun toJson(includeContent: Boolean = true): String {
        // org.json's put removes the key when the value is null, so a null subscriptionUrl leaves
        // subscription_url out of the output instead of writing a JSON null.
        val json = JSONObject()
            .put("subscription_url", subscriptionUrl)
            .put("mode", mode.wireValue)
            .put("fallback", fallback.wireValue)
            .put("refresh_interval_seconds", refreshIntervalSeconds)
            .put("persist", persist)
            .put("allowed_protocols", JSONArray(allowedProtocols.toList()))
            .put("require_encrypted_gateway", requireEncryptedGateway)
            .put("max_subscription_bytes", maxSubscriptionBytes)
        // When includeContent is false, the possibly large raw subscription body is left out, so
        // fromJson on that output finds no subscription_content key.
        if (includeContent) json.put("subscription_content", subscriptionContent)
        json.put("subscription_userinfo", subscriptionUserinfo)
        json.put("profile_update_interval", profileUpdateInterval)
        json.put("profile_web_page_url", profileWebPageUrl)
        return json.toString()
    }

    /**
     * Serializes this config in the native runtime shape —
     * `{"content":..., "subscription_userinfo":..., "profile_update_interval":...,
     * "profile_web_page_url":..., "mode":..., "fallback":...,
     * "allowed_protocols":[...], "require_encrypted_gateway":...}`.
     * `refresh_interval_seconds`/`persist`/`max_subscription_bytes` are omitted.
     */
    internal fun toNativeRuntimeJson(): String {
        // orEmpty keeps the content key present even when subscriptionContent is null. The other
        // three nullable strings are still dropped when null, as in toJson.
        return JSONObject()
            .put("content", subscriptionContent.orEmpty())
            .put("subscription_userinfo", subscriptionUserinfo)
            .put("profile_update_interval", profileUpdateInterval)
            .put("profile_web_page_url", profileWebPageUrl)
            .put("mode", mode.wireValue)
            .put("fallback", fallback.wireValue)
            .put("allowed_protocols", JSONArray(allowedProtocols.toList()))
            .put("require_encrypted_gateway", requireEncryptedGateway)
            .toString()
    }

    companion object {
        /**
         * This reverses toJson. The JSONObject constructor throws org.json's JSONException if the
         * text is not a JSON object.
         */
        internal fun fromJson(json: String): ZalronoUserSubscriptionProxyConfig {
            val jsonObject = JSONObject(json)
            // An empty list here, for example from an empty array, is replaced by the default
            // eight protocols, so the resulting set is never empty.
            val protocols = jsonStringArray(jsonObject.optJSONArray("allowed_protocols"))
                .toSet()
                .ifEmpty { ZalronoUserSubscriptionProxyConfig().allowedProtocols }
            // Unrecognized or missing mode and fallback values become PREFER_USER and
            // ZALRONO_ENTRIES. Other missing fields take the constructor defaults.
            return ZalronoUserSubscriptionProxyConfig(
                subscriptionUrl = jsonObject.optNullableString("subscription_url"),
                subscriptionContent = jsonObject.optNullableString("subscription_content"),
                subscriptionUserinfo = jsonObject.optNullableString("subscription_userinfo"),
                profileUpdateInterval = jsonObject.optNullableString("profile_update_interval"),
                profileWebPageUrl = jsonObject.optNullableString("profile_web_page_url"),
                mode = ZalronoUserProxyMode.entries.firstOrNull { it.wireValue == jsonObject.optString("mode") }
                    ?: ZalronoUserProxyMode.PREFER_USER,
                fallback = ZalronoUserProxyFallback.entries.firstOrNull {
                    // The match is exact and case-sensitive, so a value that differs only in
                    // letter case falls back to ZALRONO_ENTRIES.
                    it.wireValue == jsonObject.optString(
                        "fallback"
                    )
                }
                    ?: ZalronoUserProxyFallback.ZALRONO_ENTRIES,
                refreshIntervalSeconds = jsonObject.optNullableLong("refresh_interval_seconds") ?: 3600,
                persist = jsonObject.optBoolean("persist", true),
                allowedProtocols = protocols,
                requireEncryptedGateway = jsonObject.optBoolean("require_encrypted_gateway", true),
                maxSubscriptionBytes = jsonObject.optNullableLong("max_subscription_bytes")
                    ?: (2 * 1024 * 1024)
            )
        }
    }
}
