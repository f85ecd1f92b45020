/*
 * Binds a session handle and the required-codes JSON into a callable that passes them, with the
 * caller's output buffer and length, to native address-code validation.
 */
package com.zalrono.sdk

import com.sun.jna.NativeLong

/** Calls `zalrono_sdk_session_validate_address_codes_json` for a session. Internal to the SDK. */
internal class ZalronoSdkValidateAddressCodesJson(
    private val sessionHandle: Long,
    private val requiredJson: String,
) : (ByteArray, NativeLong) -> Int {
    override fun invoke(out: ByteArray, outLen: NativeLong): Int =
        ZalronoSdk.native.zalrono_sdk_session_validate_address_codes_json(
            sessionHandle,
            requiredJson,
            out,
            outLen,
        )
}
