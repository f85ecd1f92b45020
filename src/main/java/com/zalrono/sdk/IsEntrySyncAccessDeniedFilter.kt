package com.zalrono.sdk

/**
 * Type test only: true for ZalronoSdkHttpException, false for null or any other value.
 */
val isEntrySyncAccessDeniedFilter: (Any?) -> Boolean = { it is ZalronoSdk.ZalronoSdkHttpException }
