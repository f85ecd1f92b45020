/*
 * Forwards one tunnel stream's server-to-client traffic, writing each byte array received from the
 * stream's channel to the client as one WebSocket frame. The loop ends when the channel closes or
 * when the channel or a write throws. Either way the finally block sends a WebSocket close frame
 * and then closes the socket, ignoring a failure of either step. It uses no shared closed flag.
 */
package app.tunnel

import java.io.OutputStream
import java.net.Socket
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Reads messages from a stream's response channel and sends them as WS frames
 * to the client.
 */
internal suspend fun CoroutineScope.serverToClientPump(
    session: WsTunnelHandler,
    stream: FrameStream,
    channel: ReceiveChannel<ByteArray>,
    output: OutputStream,
    socket: Socket,
) {
    WsTunnelHandler.log("stream ${stream.id}: S->C coroutine STARTED")
    try {
        // The loop suspends until a message arrives and stops once the channel is closed. A
        // channel closed with a cause throws that cause here instead.
        for (message in channel) {
            WsTunnelHandler.log("stream ${stream.id}: S->C writing ${message.size} bytes")
            WsTunnelHandler.writeWsFrame(session, output, message)
            WsTunnelHandler.log("stream ${stream.id}: S->C write OK")
        }
        WsTunnelHandler.log("stream ${stream.id}: S->C channel closed")
    } catch (e: Exception) {
        WsTunnelHandler.log("stream ${stream.id}: S->C EXCEPTION: ${e::class.java.simpleName}: ${e.message}")
    } finally {
        WsTunnelHandler.log("stream ${stream.id}: S->C finally")
        try { WsTunnelHandler.sendCloseFrame(session, output) } catch (_: Exception) {}
        try { socket.close() } catch (_: Exception) {}
    }
}

/** The stream's id holder, as WsTunnelHandler keeps it. */
typealias FrameStream = Ref.IntRef

/**
 * The getter reads the IntRef's element on each access rather than keeping a copy.
 */
val FrameStream.id: Int get() = element

/** [serverToClientPump] as the block WsTunnelHandler launches. */
class ServerToClientPump(
    private val session: WsTunnelHandler,
    private val stream: FrameStream,
    private val channel: ReceiveChannel<ByteArray>,
    private val output: OutputStream,
    private val socket: Socket,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = scope.serverToClientPump(session, stream, channel, output, socket)
}
