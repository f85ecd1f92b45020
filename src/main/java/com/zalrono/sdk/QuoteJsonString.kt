/*
 * Exposes ZalronoSdk.jsonString as a function value from String to CharSequence.
 */
package com.zalrono.sdk

internal val quoteJsonString: (String) -> CharSequence = { ZalronoSdk.jsonString(it) }
