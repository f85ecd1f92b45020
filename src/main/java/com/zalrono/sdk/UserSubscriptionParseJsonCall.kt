/*
 * Passes request and the caller's output buffer and length to the native subscription-parse
 * function, returning its int result.
 */
package com.zalrono.sdk

import com.sun.jna.NativeLong

internal class UserSubscriptionParseJsonCall(private val request: String) : (ByteArray, NativeLong) -> Int {
    override fun invoke(out: ByteArray, outLen: NativeLong): Int {
        return ZalronoSdk.native.zalrono_sdk_user_subscription_parse_json(request, out, outLen)
    }
}
