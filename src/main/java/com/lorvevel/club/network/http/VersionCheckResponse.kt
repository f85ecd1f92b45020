/*
 * Holds a decoded update-check reply: whether an update exists, plus its version, checksum, size,
 * notes and related fields, mapped from snake_case JSON keys.
 */
package com.lorvevel.club.network.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a reply missing a key still decodes, leaving false, zero or an
 * empty string there.
 */
@Serializable
data class VersionCheckResponse(
    @SerialName("has_update") val hasUpdate: Boolean = false,
    val version: String = "",
    val sha256: String = "",
    val size: Long = 0,
    val mandatory: Boolean = false,
    @SerialName("release_notes") val releaseNotes: String = "",
    @SerialName("min_app_version") val minAppVersion: String = "",
    @SerialName("download_page_url") val downloadPageUrl: String = "",
)
