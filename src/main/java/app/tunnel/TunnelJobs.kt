package app.tunnel

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import org.json.JSONObject

/** The mux calls that the Java handlers run through runBlocking, as suspend blocks they can hand on. */

/** An HTTP request as JSON on stream [streamId]; gives the reply's bytes. */
class JsonSendJob(
    private val handler: TunnelHandler,
    private val streamId: Int,
    private val request: JSONObject,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> ByteArray {
    override suspend fun invoke(scope: CoroutineScope) =
        handler.multiplexer.sendAndAwait(streamId, request.toString().toByteArray())
}

/** Opens the WebSocket stream with its metadata; gives its incoming messages once it is ready. */
class JsonStreamSendJob(
    private val handler: WsTunnelHandler,
    private val stream: FrameStream,
    private val metadata: JSONObject,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> ReceiveChannel<ByteArray> {
    override suspend fun invoke(scope: CoroutineScope) =
        handler.multiplexer.sendData(stream.id, metadata.toString().toByteArray())
}

/** Waits for both relay directions; the end of either one cancels the relay's scope. */
class StreamJoinJob(
    private val serverToClient: Job,
    private val clientToServer: Job,
    private val relayScope: CoroutineScope,
    private val handler: WsTunnelHandler,
    private val stream: FrameStream,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        serverToClient.invokeOnCompletion(StreamCompletionLogger(handler, stream, relayScope, 0)::onComplete)
        clientToServer.invokeOnCompletion(StreamCompletionLogger(handler, stream, relayScope, 1)::onComplete)
        serverToClient.join()
        clientToServer.join()
    }
}

class StreamCloseJob(
    private val handler: WsTunnelHandler,
    private val stream: FrameStream,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = handler.multiplexer.sendClose(stream.id)
}
