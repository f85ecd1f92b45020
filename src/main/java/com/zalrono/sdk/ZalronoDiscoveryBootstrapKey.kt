package com.zalrono.sdk

/**
 * ZalroNo discovery bootstrap key with its key ID.
 */
public data class ZalronoDiscoveryBootstrapKey(
    val keyId: String,
    val bootstrapKey: String,
)
