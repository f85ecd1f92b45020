/*
 * Bundles a preflight's ok flag with diagnostic, credential and address-code results, each of
 * which may be null.
 */
package com.zalrono.sdk

data class ZalronoSdkRuntimePreflight(val ok: Boolean, val diagnostic: ZalronoSdkStartupDiagnostic?, val credentialStatus: ZalronoSdkRuntimeCredentialStatus?, val addressCodePreflight: ZalronoSdkAddressCodePreflight?)
