/*
 * Immutable credential status for one tenant and app; only the version, expiry and refresh time
 * may be null.
 */
package com.zalrono.sdk

data class ZalronoSdkRuntimeCredentialStatus(val tenantId: String, val appId: String, val materialVersion: Long?, val expiresAt: String?, val refreshAfter: String?, val allowOfflineCache: Boolean, val stored: Boolean, val source: String)
