/*
 * Loads the zalrono_sdk_ffi native library, then binds it to ZalronoSdk.NativeApi through JNA.
 */
package com.zalrono.sdk

import com.sun.jna.Native

internal val NativeApiLoader: () -> ZalronoSdk.NativeApi = {
    System.loadLibrary("zalrono_sdk_ffi")
    Native.load("zalrono_sdk_ffi", ZalronoSdk.NativeApi::class.java)
}
