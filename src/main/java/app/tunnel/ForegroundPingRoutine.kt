package app.tunnel

import android.util.Log
import java.io.IOException

/**
 * Pings the tunnel when the app returns to the foreground; reconnects if the
 * ping fails.
 */
internal suspend fun foregroundPing(manager: TunnelManager) {
    try {
        // A null connection throws, so it takes the same reconnect path as a failed send.
        manager.connection?.send(0x48.toByte(), ByteArray(0))
            ?: throw IOException("Not connected")
        if (manager.state == TunnelState.CONNECTED) manager.startMonitor()
    } catch (e: Exception) {
        Log.w("TunnelManager", "onAppForeground: ping failed, reconnecting", e)
        manager.reconnectLoop()
    }
}
