/*
 * Handle for one proxy override; its clear removes the override only while it is still the active
 * lease.
 */
package com.zalrono.sdk

import android.content.Context

data class ZalronoWebViewProxyLease internal constructor(
    val token: Long,
    val listenAddr: String,
) {
    fun clear(context: Context, onReady: () -> Unit = {}) {
        ZalronoWebViewProxy.clear(context, this, onReady)
    }
}
