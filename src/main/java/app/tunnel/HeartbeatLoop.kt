/*
 * Keeps a connected tunnel alive by sending an empty payload with byte 0x48 every 20 seconds, and
 * stops on cancellation or a state other than CONNECTED.
 */
package app.tunnel

import android.util.Log
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Pings every 20 s while connected; reconnects when a ping fails. */
internal suspend fun CoroutineScope.heartbeatLoop(manager: TunnelManager) {
    if (!isActive || manager.state != TunnelState.CONNECTED) return
    delay(20_000L)
    while (true) {
        try {
            manager.connection?.send(0x48.toByte(), ByteArray(0))
                ?: throw IOException("Not connected")
        } catch (e: Exception) {
            Log.w("TunnelManager", "Heartbeat ping failed", e)
            // A missing connection counts as a failed ping. After any failure the loop hands over
            // to reconnectLoop and exits instead of pinging again.
            manager.reconnectLoop()
            return
        }
        if (!isActive || manager.state != TunnelState.CONNECTED) return
        delay(20_000L)
    }
}
