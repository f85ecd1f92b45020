/*
 * Forwards one tunnel stream's client-to-server traffic by reading WebSocket frames from the input
 * one at a time and handing each to the session's multiplexer under the stream id. The loop ends
 * on a null frame, an exception or cancellation. Every exit then runs the finally block, which
 * sends STREAM_CLOSE at most once through the shared streamClosed flag and closes the socket.
 */
package app.tunnel

import java.io.BufferedInputStream
import java.net.Socket
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Reads WS frames from the client and sends them through the multiplexer.
 */
internal suspend fun CoroutineScope.clientToServerPump(
    session: WsTunnelHandler,
    stream: FrameStream,
    input: BufferedInputStream,
    streamClosed: AtomicBoolean,
    socket: Socket,
) {
    val mux = session.multiplexer
    WsTunnelHandler.log("stream ${stream.id}: C->S coroutine STARTED")
    try {
        while (coroutineContext.isActive) {
            // A null frame is a normal end of input and leads straight to the cleanup in finally.
            val message = WsTunnelHandler.readWsFrame(session, input) ?: run {
                WsTunnelHandler.log("stream ${stream.id}: C->S readWsFrame returned NULL")
                break
            }
            WsTunnelHandler.log("stream ${stream.id}: C->S got ${message.size} bytes")
            mux.sendMessage(stream.id, message)
        }
    } catch (e: Exception) {
        WsTunnelHandler.log("stream ${stream.id}: C->S EXCEPTION: ${e::class.java.simpleName}: ${e.message}")
    } finally {
        WsTunnelHandler.log("stream ${stream.id}: C->S finally, streamClosed=${streamClosed.get()}")
        // Only a caller that flips the flag from false to true sends STREAM_CLOSE, so if the flag
        // is already true no close goes out from here.
        if (streamClosed.compareAndSet(false, true)) {
            WsTunnelHandler.log("stream ${stream.id}: C->S sending STREAM_CLOSE")
            // A failed close send is ignored so that the socket below still gets closed.
            try { mux.sendClose(stream.id) } catch (_: Exception) {}
        }
        try { socket.close() } catch (_: Exception) {}
    }
}

/** [clientToServerPump] as the block WsTunnelHandler launches. */
class ClientToServerPump(
    private val session: WsTunnelHandler,
    private val stream: FrameStream,
    private val input: BufferedInputStream,
    private val streamClosed: AtomicBoolean,
    private val socket: Socket,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = scope.clientToServerPump(session, stream, input, streamClosed, socket)
}
