/*
 * Wraps a JSON request as a buffer-writing callable that passes its text to the native
 * user-subscription HTTP call.
 */
package com.zalrono.sdk

import com.sun.jna.NativeLong

import org.json.JSONObject

internal class ZalronoSdkUserSubscriptionHttpResultJson(
  private val request: JSONObject,
) : (ByteArray, NativeLong) -> Int {
  override fun invoke(out: ByteArray, outLen: NativeLong): Int =
    ZalronoSdk.native.zalrono_sdk_user_subscription_http_json(request.toString(), out, outLen)
}
