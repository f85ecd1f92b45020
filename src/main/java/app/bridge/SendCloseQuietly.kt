package app.bridge

import app.tunnel.TunnelMux

suspend fun TunnelMux.sendCloseQuietly(id: Int) {
    // No Exception thrown by sendClose reaches the caller.
    try {
        sendClose(id)
    } catch (ignored: Exception) {
        // Failures are deliberately ignored.
    }
}
