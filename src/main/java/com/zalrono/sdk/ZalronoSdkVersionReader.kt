package com.zalrono.sdk

import com.sun.jna.NativeLong

/**
 * Calls `zalrono_sdk_version`.
 * Internal to the SDK.
 */
internal object ZalronoSdkVersionReader : (ByteArray, NativeLong) -> Int {
  /**
   * The native call fills the caller's buffer with the version.
   */
  override fun invoke(out: ByteArray, outLen: NativeLong): Int =
    ZalronoSdk.native.zalrono_sdk_version(out, outLen)
}
