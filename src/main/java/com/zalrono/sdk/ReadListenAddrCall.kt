/*
 * Wraps the native listen-address call as a (buffer, length) -> Int callback bound to proxyHandle.
 */
package com.zalrono.sdk

import com.sun.jna.NativeLong

internal fun readListenAddrCall(proxyHandle: Long): (ByteArray, NativeLong) -> Int =
    { buffer, bufferLen -> ZalronoSdk.native.zalrono_sdk_local_proxy_listen_addr(proxyHandle, buffer, bufferLen) }
