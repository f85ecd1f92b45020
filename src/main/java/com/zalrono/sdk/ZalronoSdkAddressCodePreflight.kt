package com.zalrono.sdk

/**
 * Pre-flight outcome of an address-code check.
 *
 *  - [available]: available codes.
 *  - [required]: required codes.
 *  - [missing]: missing codes.
 */
data class ZalronoSdkAddressCodePreflight(
    val ok: Boolean,
    val available: List<String>,
    val required: List<String>,
    val missing: List<String>,
)
