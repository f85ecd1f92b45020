package app.tunnel

import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.tunnel.TunnelServer
import stubs.websocket.EchoWebSocketServer

/** Shuts the tunnel down as MainActivity does, freeing the loopback port for the tests after. */
internal fun TunnelManager.shutDown() {
    state = TunnelState.DISCONNECTED
    mux.listener = null
    mux.closeAll(IOException("Multiplexer stopped"))
    // When a local proxy server exists, its scope is cancelled and its server socket closed, and
    // this releases port 18080.
    localProxyServer?.let {
        it.scope.cancel()
        it.serverSocket?.close()
    }
    connection?.client?.close()
    scope.cancel()
}

/** The tunnel route: page requests and WebSockets through 127.0.0.1:18080, the stubs/ tunnel end and a local upstream. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TunnelManagerTest {
    /**
     * The upstream binds a free port and answers every request with 200 and the text "METHOD URI
     * BODY", so tests can compare exactly what reached the upstream.
     */
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val answer = "${exchange.requestMethod} ${exchange.requestURI} ${exchange.requestBody.readBytes().decodeToString()}"
                .toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        start()
    }
    private val ws = EchoWebSocketServer()
    private val wsPort = ws.start()
    /**
     * The tunnel server forwards to both upstreams by their ports, and the manager connects only
     * to the tunnel server's port.
     */
    private val remote = TunnelServer(URI("http://127.0.0.1:${http.address.port}"), URI("ws://127.0.0.1:$wsPort"))
    private val manager = TunnelManager("127.0.0.1", remote.port())

    @After
    fun tearDown() {
        manager.shutDown()
        remote.close()
        http.stop(0)
        ws.stop()
    }

    private fun post(path: String, body: String): String {
        // Requests go to the manager's fixed port 18080, never straight to the upstream, so every
        // request passes through the tunnel.
        val connection = URL("http://127.0.0.1:18080$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        // With a 10-second read timeout, a stalled tunnel fails the call instead of hanging the
        // test.
        connection.readTimeout = 10_000
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toByteArray()) }
        return connection.inputStream.use { it.readBytes().decodeToString() }
    }

    @Test
    fun carriesRequestsAndWebSocketsAndReconnectsAfterTheLinkDrops() {
        assertTrue(runBlocking { manager.connect() })
        assertEquals(TunnelState.CONNECTED, manager.state)
        assertEquals("POST /api/login?x=1 name=a", post("/api/login?x=1", "name=a"))

        val messages = LinkedBlockingQueue<String>()
        val socket = OkHttpClient().newWebSocket(Request.Builder().url("ws://127.0.0.1:18080/ws").build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                messages.add(text)
            }
        })
        socket.send("ping")
        assertEquals("ping", messages.poll(10, TimeUnit.SECONDS))
        // The echo server's first recorded request line shows that the upgrade reached it on path
        // /ws.
        assertTrue(ws.requests[0].startsWith("GET /ws "))
        socket.close(1000, null)

        // After the links drop, a post is tried every 200 ms for up to 15 seconds. runCatching
        // turns failures during reconnection into null, so the first answer that gets through ends
        // the loop.
        remote.dropLinks()
        val deadline = System.currentTimeMillis() + 15_000
        var answer: String? = null
        while (answer == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(200)
            answer = runCatching { post("/again", "b") }.getOrNull()
        }
        assertEquals("POST /again b", answer)
        // The monitor job is still running after the tunnel has reconnected on its own.
        assertTrue(manager.monitorJob!!.isActive)
    }

    /** A request written as it is to the loopback port (then the client's side closed, if asked); the answer up to the tunnel's close. */
    private fun raw(request: String, closeOutput: Boolean = false): String = Socket("127.0.0.1", 18080).use { socket ->
        socket.soTimeout = 10_000
        socket.getOutputStream().write(request.toByteArray())
        // Shutting down output ends the stream the proxy reads, so a cut-off body is followed by
        // end of stream and no more bytes.
        if (closeOutput) socket.shutdownOutput()
        // readBytes runs until the tunnel closes the connection, bounded by the 10-second
        // soTimeout.
        socket.getInputStream().readBytes().decodeToString()
    }

    @Test
    fun aRequestWithoutBodyIsCarriedAndACutOffBodyFails() {
        assertTrue(runBlocking { manager.connect() })
        // Connection: close lets the read end with the response. The upstream echo of a GET with
        // no body is "GET /plain " with a trailing space, which endsWith checks.
        val plain = raw("GET /plain HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n")
        assertTrue(plain, plain.startsWith("HTTP/1.1 200") && plain.endsWith("GET /plain "))
        // The chunk header announces 5 bytes but only "ab" follows before output closes, so the
        // body is incomplete and the tunnel is expected to answer 502.
        val cut = raw("POST /cut HTTP/1.1\r\nHost: 127.0.0.1\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nab", closeOutput = true)
        assertTrue(cut, cut.startsWith("HTTP/1.1 502"))
    }

    @Test
    fun heartbeatStopsInTheBackgroundAndPingsOnReturn() {
        assertTrue(runBlocking { manager.connect() })
        val heartbeat = manager.monitorJob!!
        // stopHeartbeat is the step taken for the background, and it cancels the monitor job.
        manager.stopHeartbeat()
        assertTrue(heartbeat.isCancelled)

        runBlocking { manager.onAppForeground() }
        val deadline = System.currentTimeMillis() + 5_000
        // Waits up to 5 seconds, in 50 ms steps, for the tunnel server to count a ping.
        while (remote.pings.get() == 0 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // Exactly one ping is expected, the one onAppForeground sends.
        assertEquals(1, remote.pings.get())
        assertTrue(manager.monitorJob!!.isActive)
    }

    @Test
    fun refusedStreamAnswers502AndRefusedLinkFailsTheRoute() {
        assertTrue(runBlocking { manager.connect() })
        // With the WebSocket upstream stopped, the tunnel cannot open the stream. onFailure
        // records the response code, or -1 when no HTTP response came.
        ws.stop()
        val failure = LinkedBlockingQueue<Int>()
        OkHttpClient().newWebSocket(Request.Builder().url("ws://127.0.0.1:18080/ws").build(), object : WebSocketListener() {
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: okhttp3.Response?) {
                failure.add(response?.code ?: -1)
            }
        })
        assertEquals(502, failure.poll(10, TimeUnit.SECONDS))

        // Once the tunnel server is closed, a new manager's connect returns false.
        remote.close()
        assertFalse(runBlocking { TunnelManager("127.0.0.1", remote.port()).connect() })
    }
}
