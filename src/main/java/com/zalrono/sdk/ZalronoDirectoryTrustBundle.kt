/*
 * Groups directory signing keys, and defaults to an empty key list.
 */
package com.zalrono.sdk

public data class ZalronoDirectoryTrustBundle(
    val signingKeys: List<ZalronoDirectorySigningKey> = emptyList(),
)
