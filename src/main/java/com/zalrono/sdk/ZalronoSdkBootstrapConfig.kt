/*
 * Groups the SDK's startup inputs into one immutable value; every field must be supplied except
 * directoryIndexId and directoryTrustBundle, which have defaults.
 */
package com.zalrono.sdk

data class ZalronoSdkBootstrapConfig(
    val tenantId: String,
    val appId: String,
    val bootstrapMaterial: String,
    val bootstrapMaterialVersion: Long,
    val recordLocator: String,
    val recordLocatorVersion: Long,
    val directoryIndexId: String? = null,
    val mainIndexUrls: List<String>,
    val discoveryKeyring: List<ZalronoDiscoveryBootstrapKey>,
    val directoryTrustBundle: ZalronoDirectoryTrustBundle = ZalronoDirectoryTrustBundle(),
)
