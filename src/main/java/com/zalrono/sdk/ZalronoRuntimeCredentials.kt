/*
 * Holds runtime sync and verification keys with timing and offline-cache policy, and converts them
 * to and from JSON. fromAnyJson unwraps an optional "data" object, then uses fromEnvelope when
 * "runtime_credentials" is present, else the flat fromJson, which also reads toJson's output. The
 * time checks compare a caller-given millisecond clock with the stored timestamp strings.
 */
package com.zalrono.sdk

import org.json.JSONException
import org.json.JSONObject

internal data class ZalronoRuntimeCredentials(
    val syncKey: String,
    val verificationKey: String,
    val expiresAt: String?,
    val refreshAfter: String?,
    val materialVersion: Long?,
    val allowOfflineCache: Boolean,
    val maxOfflineSeconds: Long?,
) {
    /**
     * Fails closed: an expiresAt that does not parse counts as expired, and a now equal to the
     * expiry already counts.
     */
    fun isExpired(nowMillis: Long): Boolean {
        val expiry = parseZalronoRfc3339Millis(expiresAt) ?: return true
        return nowMillis >= expiry
    }

    /**
     * Unlike isExpired, an unparsable refreshAfter means no refresh is due.
     */
    fun shouldRefresh(nowMillis: Long): Boolean {
        val refresh = parseZalronoRfc3339Millis(refreshAfter) ?: return false
        return nowMillis >= refresh
    }

    /**
     * org.json drops keys whose value is null, so absent optional fields are left out of the
     * output.
     */
    fun toJson(): String =
        JSONObject()
            .put("sync_key", syncKey)
            .put("verification_key", verificationKey)
            .put("expires_at", expiresAt)
            .put("refresh_after", refreshAfter)
            .put("material_version", materialVersion)
            .put("allow_offline_cache", allowOfflineCache)
            .put("max_offline_seconds", maxOfflineSeconds)
            .toString()

    companion object {
        // Accepts either a bare credentials object or an envelope, optionally wrapped in "data".
        @Throws(JSONException::class)
        fun fromAnyJson(json: String): ZalronoRuntimeCredentials {
            val payload = JSONObject(json)
            val data = payload.optJSONObject("data") ?: payload
            return if (data.has("runtime_credentials")) {
                fromEnvelope(data)
            } else {
                fromJson(data.toString())
            }
        }

        // Only the two keys sit inside runtime_credentials; timing fields come from the envelope
        // itself and offline settings from an optional policy object, which defaults to no offline
        // cache.
        fun fromEnvelope(envelope: JSONObject): ZalronoRuntimeCredentials {
            val credentials = envelope.getJSONObject("runtime_credentials")
            val policy = envelope.optJSONObject("policy")
            return ZalronoRuntimeCredentials(
                syncKey = credentials.getString("sync_key"),
                verificationKey = credentials.getString("verification_key"),
                expiresAt = envelope.optNullableString("expires_at"),
                refreshAfter = envelope.optNullableString("refresh_after"),
                materialVersion = envelope.optNullableLong("material_version"),
                allowOfflineCache = policy?.optBoolean("allow_offline_cache", false) ?: false,
                maxOfflineSeconds = policy?.optNullableLong("max_offline_seconds"),
            )
        }

        @Throws(JSONException::class)
        fun fromJson(json: String): ZalronoRuntimeCredentials {
            // getString throws when either key is missing; optional fields fall back to null or
            // false.
            val obj = JSONObject(json)
            return ZalronoRuntimeCredentials(
                syncKey = obj.getString("sync_key"),
                verificationKey = obj.getString("verification_key"),
                expiresAt = obj.optNullableString("expires_at"),
                refreshAfter = obj.optNullableString("refresh_after"),
                materialVersion = obj.optNullableLong("material_version"),
                allowOfflineCache = obj.optBoolean("allow_offline_cache", false),
                maxOfflineSeconds = obj.optNullableLong("max_offline_seconds"),
            )
        }
    }
}
