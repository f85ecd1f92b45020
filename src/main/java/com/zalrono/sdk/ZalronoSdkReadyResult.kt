/*
 * Bundles a proxy with its readiness state and the diagnostic that explains it.
 */
package com.zalrono.sdk

data class ZalronoSdkReadyResult(
    val proxy: ZalronoSdkProxy,
    val state: ZalronoReadinessState,
    val diagnostic: ZalronoSdkReadinessDiagnostic,
)
