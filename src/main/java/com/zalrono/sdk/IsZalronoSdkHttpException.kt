package com.zalrono.sdk

/**
 * Type test only: true for ZalronoSdkHttpException, false for null or any other value.
 */
val isZalronoSdkHttpException: (Any?) -> Boolean = { it is ZalronoSdk.ZalronoSdkHttpException }
