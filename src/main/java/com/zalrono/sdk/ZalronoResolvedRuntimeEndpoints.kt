/*
 * Holds resolved entry sync and provisioning URLs with their source; each list defaults to its
 * single URL.
 */
package com.zalrono.sdk

internal data class ZalronoResolvedRuntimeEndpoints(
    val entrySyncUrl: String,
    val provisioningEndpoint: String,
    val source: String,
    val entrySyncUrls: List<String> = listOf(entrySyncUrl),
    val provisioningEndpoints: List<String> = listOf(provisioningEndpoint),
)
