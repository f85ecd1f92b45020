/*
 * One directory signing key, with its ID, algorithm and public key as strings.
 */
package com.zalrono.sdk

public data class ZalronoDirectorySigningKey(
    val keyId: String,
    val alg: String,
    val publicKey: String,
)
