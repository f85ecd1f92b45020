package app.bridge

import app.tunnel.TunnelMux

suspend fun TunnelMux.retryNodeJob(baseCallId: Int) {
    // No Exception thrown by sendClose reaches the caller.
    try {
        sendClose(baseCallId)
    } catch (ignored: Exception) {
        // Failures are deliberately ignored.
    }
}
