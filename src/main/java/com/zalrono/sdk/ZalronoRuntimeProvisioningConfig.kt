/*
 * Collects a bootstrap config plus install, channel, platform and optional endpoint and
 * app-version details; tenant and app ids are read through from the bootstrap rather than stored.
 */
package com.zalrono.sdk

data class ZalronoRuntimeProvisioningConfig(
    val bootstrap: ZalronoSdkBootstrapConfig,
    val entrySyncUrl: String? = null,
    val provisioningEndpoint: String? = null,
    val channel: String,
    val installId: String,
    val requiredAddressCodes: List<String> = emptyList(),
    val platform: String = "android",
    val packageName: String? = null,
    val appVersion: String? = null,
    val versionCode: Long? = null,
    val sdkVersion: String? = null,
) {
    val tenantId: String get() = bootstrap.tenantId
    val appId: String get() = bootstrap.appId

    /**
     * Builds a scope value from these fields, so it carries the bootstrap's current ids.
     */
    fun credentialScope(): ZalronoRuntimeCredentialScope =
        ZalronoRuntimeCredentialScope(
            tenantId = tenantId,
            appId = appId,
            installId = installId,
            channel = channel,
            platform = platform,
        )
}
