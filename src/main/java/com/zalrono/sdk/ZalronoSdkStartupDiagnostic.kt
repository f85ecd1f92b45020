/*
 * Immutable startup diagnostic holding a stage, a code, a retry flag, a user-visible category and
 * a developer message.
 */
package com.zalrono.sdk

data class ZalronoSdkStartupDiagnostic(val stage: String, val code: String, val retryable: Boolean, val userVisibleCategory: String, val developerMessage: String)
