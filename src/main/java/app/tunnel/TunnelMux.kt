package app.tunnel

import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Streams over the tunnel's records. Each mux record's payload is a 4-byte stream id and a body;
 * its type is 'Q' (an HTTP request as JSON) answered by 'R', 'O' (open a WebSocket stream with its
 * metadata) answered by 'K' (ready) or 'C', 'D' (one message, either way) and 'C' (close, either
 * way). The mux outlives each connection, so the local proxy keeps it across reconnects.
 */
class TunnelMux {
    @JvmField
    val nextStreamId = AtomicInteger(1)

    @Volatile
    var connection: TunnelConnection? = null

    /** Told when the read loop of the current connection fails. */
    @Volatile
    var listener: ((Exception) -> Unit)? = null

    @Volatile
    var readJob: Job? = null

    private val replies = ConcurrentHashMap<Int, Channel<ByteArray>>()
    private val opening = ConcurrentHashMap<Int, CompletableDeferred<Unit>>()
    private val streams = ConcurrentHashMap<Int, Channel<ByteArray>>()
    private val closeCallbacks = ConcurrentHashMap<Int, () -> Any?>()

    /** Reads the connection's records until it fails, then fails every stream and tells the listener. */
    fun start(link: TunnelConnection, scope: CoroutineScope) {
        connection = link
        readJob = scope.launch {
            try {
                while (isActive) {
                    val record = link.secureChannel.decrypt(link.frameQueue.read())
                    dispatch(record.first as Byte, record.second as ByteArray)
                }
            } catch (e: Exception) {
                if (connection === link) {
                    closeAll(IOException("Tunnel link lost", e))
                    listener?.invoke(e)
                }
            }
        }
    }

    private suspend fun send(type: Char, id: Int, body: ByteArray) {
        val link = connection ?: throw IOException("Not connected")
        link.send(type.code.toByte(), ByteBuffer.allocate(4 + body.size).putInt(id).put(body).array())
    }

    /** Sends a request on stream [id] and waits for its reply. */
    suspend fun sendAndAwait(id: Int, payload: ByteArray): ByteArray {
        val sink = Channel<ByteArray>(1)
        replies[id] = sink
        try {
            send('Q', id, payload)
            return sink.receive()
        } finally {
            replies.remove(id)
        }
    }

    /** Opens stream [id] with [data] as its metadata; returns its incoming messages once the remote end is ready. */
    suspend fun sendData(id: Int, data: ByteArray): ReceiveChannel<ByteArray> {
        val frame = CompletableDeferred<Unit>()
        val messages = Channel<ByteArray>(Channel.UNLIMITED)
        opening[id] = frame
        streams[id] = messages
        try {
            send('O', id, data)
            frame.await()
            return messages
        } catch (e: Exception) {
            streams.remove(id)
            throw e
        } finally {
            opening.remove(id)
        }
    }

    suspend fun sendMessage(id: Int, payload: ByteArray) = send('D', id, payload)

    suspend fun sendClose(id: Int) {
        streams.remove(id)?.close()
        closeCallbacks.remove(id)
        send('C', id, ByteArray(0))
    }

    fun putCloseCallback(id: Int, callback: () -> Any?) {
        closeCallbacks[id] = callback
    }

    /** Fails every waiting request and open, and ends every stream. */
    fun closeAll(cause: IOException) {
        replies.values.forEach { it.close(cause) }
        opening.values.forEach { it.completeExceptionally(cause) }
        streams.values.forEach { it.close() }
        streams.clear()
        closeCallbacks.clear()
    }

    private fun dispatch(type: Byte, payload: ByteArray) {
        val id = ByteBuffer.wrap(payload).int
        val body = payload.copyOfRange(4, payload.size)
        when (type.toInt().toChar()) {
            'R' -> replies[id]?.trySend(body)
            'K' -> opening[id]?.complete(Unit)
            'D' -> streams[id]?.trySend(body)
            'C' -> {
                opening[id]?.completeExceptionally(IOException("Stream $id refused"))
                streams.remove(id)?.close()
                closeCallbacks.remove(id)?.invoke()
            }
        }
    }
}
