package app.tunnel

import app.crypto.SecureChannel
import app.dispatch.FrameQueue
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** One TCP link to the tunnel port, with its record framing and its session key. */
class TunnelConnection(
    @JvmField val client: Socket,
    @JvmField val frameQueue: FrameQueue,
    @JvmField val secureChannel: SecureChannel,
) {
    private val mutex = Mutex()

    /** Encrypts and writes one record; senders take turns so counters and records stay in order. */
    @Suppress("UNCHECKED_CAST")
    suspend fun send(type: Byte, payload: ByteArray) {
        mutex.withLock {
            coroutineScope { launch(Dispatchers.IO, block = SendFrameCoroutine(this@TunnelConnection, type, payload, null) as suspend CoroutineScope.() -> Unit) }
        }
    }
}
