/*
 * Plain value grouping tenant, app, install, channel and platform identifiers.
 */
package com.zalrono.sdk

data class ZalronoRuntimeCredentialScope(
    val tenantId: String,
    val appId: String,
    val installId: String,
    val channel: String,
    val platform: String,
)
