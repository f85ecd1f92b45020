package com.lorvevel.club.update

import android.content.Context
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** A web package version as version.json records it. VersionChecker holds the companion's logic. */
@Serializable
data class VersionInfo(
    val version: String,
    @SerialName("build_number") val buildNumber: Int = 0,
    val sha256: String? = null,
) {
    companion object {
        @JvmField
        val json = Json { ignoreUnknownKeys = true }

        fun loadInstalledVersion(context: Context): VersionInfo? = VersionChecker.loadInstalledVersion(context)

        fun loadLatestVersion(context: Context): VersionInfo = VersionChecker.loadLatestVersion(context)

        fun isAtLeast(info: VersionInfo, baseline: VersionInfo): Boolean = VersionChecker.isAtLeast(info, baseline)

        /** True when remote is strictly newer than current. */
        fun isNewer(remote: VersionInfo, current: VersionInfo): Boolean = !VersionChecker.isAtLeast(current, remote)
    }
}
