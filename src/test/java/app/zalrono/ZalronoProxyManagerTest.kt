/*
 * Runs ZalronoProxyManager against local servers: HttpServer upstreams that echo their name and
 * request URI, a RuntimeCredentialsServer on the port of the build's entry sync URL, and an
 * address-code-to-upstream map set through ZalronoUpstreams. Each test starts or restarts the
 * managed proxy. It then either sends real traffic through the proxy's listen address, using
 * address codes such as app_service as host names, or reads the diagnostic code when the start
 * fails. Every server registers a stop action in closers. tearDown stops the active proxy first
 * and then runs those actions, so the ports are free for the next test.
 */
package app.zalrono

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.funpoker.app.BuildConfig
import com.sun.net.httpserver.HttpServer
import com.zalrono.sdk.ZalronoReadinessChannel
import com.zalrono.sdk.ZalronoRecoveryReason
import com.zalrono.sdk.ZalronoRuntimeCredentials
import com.zalrono.sdk.ZalronoSdk
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.keystore.AndroidKeyStoreProvider
import stubs.zalrono.RuntimeCredentialsServer
import stubs.zalrono.ZalronoUpstreams

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ZalronoProxyManagerTest {
    /**
     * Stop actions, kept in the order the servers were started. A test may pop and run the last
     * one early to take a server down mid-test.
     */
    private val closers = mutableListOf<() -> Unit>()
    private lateinit var manager: ZalronoProxyManager

    /** An upstream that answers every path with its own name and the path it was asked for. */
    private fun upstream(name: String): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = "$name ${exchange.requestURI}".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.write(body)
            exchange.close()
        }
        start()
        closers += { stop(0) }
    }

    private fun credentials(tenantId: String = BuildConfig.ZALRONO_TENANT_ID) {
        // Listens on the port taken from BuildConfig's entry sync URL. With the build's own tenant
        // id the manager is given credentials; with another tenant it is refused, as access_denied
        // shows below.
        val server = RuntimeCredentialsServer(URI(BuildConfig.ZALRONO_ENTRY_SYNC_URL).port, tenantId, BuildConfig.ZALRONO_APP_ID)
        closers += { server.close() }
    }

    @Before
    fun setUp() {
        // Installed before the manager is constructed, so the provider is already registered from
        // the manager's first use on.
        AndroidKeyStoreProvider.install()
        manager = ZalronoProxyManager(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        // The proxy is stopped before its upstreams and the credentials server are closed.
        manager.activeProxy?.let { ZalronoSdk.stop(it) }
        closers.forEach { it() }
    }

    private fun through(listenAddr: String, url: String): String {
        // listenAddr has the form host:port.
        val (host, port) = listenAddr.split(":")
        // The proxy is used as a plain HTTP proxy. Request URLs can therefore name an address code
        // as the host, and the proxy picks the matching upstream.
        val client = OkHttpClient.Builder().proxy(Proxy(Proxy.Type.HTTP, InetSocketAddress(host, port.toInt()))).build()
        return client.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }
    }

    @Test
    fun startProxyRoutesEachAddressCodeToItsUpstreamAndReportsReadiness() = runBlocking {
        val app = upstream("app")
        val update = upstream("update")
        // Entries are code=URL pairs, separated by commas.
        ZalronoUpstreams.set("app_service=http://127.0.0.1:${app.address.port},update_service=http://127.0.0.1:${update.address.port}")
        credentials()

        val result = manager.startProxy()
        assertTrue(result.error, result.started)
        assertEquals("managed", result.source)
        // The upstream echoes the path and query unchanged. The body therefore proves both which
        // upstream was chosen and what request line was forwarded.
        assertEquals("app /api/v1/ping?a=1", through(result.listenAddr!!, "http://app_service/api/v1/ping?a=1"))
        assertEquals("update /api/v1/shell/version", through(result.listenAddr!!, "http://update_service/api/v1/shell/version"))
        // While each code's upstream answers, both the startup probe and a restart succeed.
        assertTrue(manager.runStartupRecovery())
        assertTrue(manager.restartProxy(reason = ZalronoRecoveryReason.ROUTE_UNAVAILABLE).started)
        // The debug diagnostics the manager logs: the proxy's own endpoint, summarized.
        val diagnostics = OkHttpClient().newCall(Request.Builder().url(manager.activeProxy!!.diagnosticsUrl).build()).execute().use { it.body!!.string() }
        // The summary begins with the listen address and names app_service as the business entry.
        assertTrue(diagnostics, ProxyStatusFormatter.describeProxyStatus(diagnostics).startsWith("local_proxy=${result.listenAddr}; business entry=app_service source="))

        // The probes are real: with the servers gone, the same proxy reports the codes unavailable.
        update.stop(0)
        // With only update_service's upstream down, the startup probe already fails.
        assertFalse(manager.runStartupRecovery())
        app.stop(0)
        val restarted = manager.restartProxy(reason = ZalronoRecoveryReason.ROUTE_UNAVAILABLE)
        assertFalse(restarted.started)
        // After app's upstream is stopped as well, the failed restart lists only app_service as
        // unavailable, and its diagnostic code is route_unavailable.
        assertEquals(listOf("app_service"), restarted.readinessDiagnostic!!.unavailableAddressCodes)
        assertEquals("route_unavailable", restarted.diagnostic!!.code)
    }

    private fun readHead(input: java.io.InputStream): String {
        val head = StringBuilder()
        // Reads one byte at a time up to the blank line that ends the header, so nothing after the
        // header is consumed. At end of stream the loop stops and returns what it has read. Each
        // byte is taken as a char, which holds for ASCII headers.
        while (!head.endsWith("\r\n\r\n")) head.append(input.read().takeIf { it >= 0 }?.toChar() ?: break)
        return head.toString()
    }

    @Test
    fun webSocketReadinessAndUpgradesPassThroughTheProxy() = runBlocking {
        // A WebSocket endpoint: answers an upgrade with 101, then echoes what it receives.
        val socketServer = ServerSocket(0, 8, java.net.InetAddress.getByName("127.0.0.1"))
        closers += { socketServer.close() }
        // Accept loop: once the server socket is closed, accept throws, getOrNull yields null and
        // the loop exits.
        Thread {
            while (!socketServer.isClosed) {
                val socket = runCatching { socketServer.accept() }.getOrNull() ?: break
                // Each connection gets its own thread, so an echo can keep running while further
                // connections are accepted.
                Thread {
                    socket.use {
                        val input = it.getInputStream()
                        val head = readHead(input)
                        val upgrade = head.contains("Upgrade: websocket", ignoreCase = true)
                        it.getOutputStream().write((if (upgrade) "HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n\r\n" else "HTTP/1.1 426 Upgrade Required\r\nContent-Length: 0\r\n\r\n").toByteArray())
                        // A one-byte buffer writes each byte back as soon as it is read, so a
                        // short frame is echoed without waiting for more input.
                        if (upgrade) input.copyTo(it.getOutputStream(), 1)
                    }
                }.start()
            }
        }.start()
        // Both codes point at the same socket server, so whichever code is probed or used reaches
        // the echo endpoint.
        ZalronoUpstreams.set("app_service=http://127.0.0.1:${socketServer.localPort},update_service=http://127.0.0.1:${socketServer.localPort}")
        credentials()

        // The restart's readiness is checked on the WebSocket channel, for network event 7.
        val result = manager.restartProxy(reason = ZalronoRecoveryReason.FOREGROUND, channel = ZalronoReadinessChannel.WEBSOCKET, networkEventId = 7L)
        assertTrue(result.error, result.started)

        val (host, port) = result.listenAddr!!.split(":")
        Socket(host, port.toInt()).use { socket ->
            socket.getOutputStream().write("GET http://app_service/ws HTTP/1.1\r\nHost: app_service\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Version: 13\r\nSec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\n\r\n".toByteArray())
            val input = socket.getInputStream()
            val head = readHead(input)
            assertTrue(head, head.startsWith("HTTP/1.1 101"))
            // After the 101 response, bytes written to the proxy reach the echo server and come
            // back over the same connection.
            socket.getOutputStream().write("frame".toByteArray())
            assertEquals("frame", String(input.readNBytes(5)))
        }
    }

    @Test
    fun startFailsWithTheReasonWhenCredentialsAreRefusedOrACodeHasNoUpstream() = runBlocking {
        val app = upstream("app")
        ZalronoUpstreams.set("app_service=http://127.0.0.1:${app.address.port}")
        // The credentials server is given a tenant id other than the build's, so the manager's
        // credentials are refused.
        credentials(tenantId = "another-tenant")
        val refused = manager.startProxy()
        assertFalse(refused.started)
        assertEquals("access_denied", refused.diagnostic!!.code)

        // Removes and runs the last closer. This shuts the refusing credentials server so that a
        // new one can bind the same port.
        closers.removeAt(closers.size - 1)()
        credentials()
        // Credentials now succeed, but the map has no update_service entry, and the error names
        // the missing code.
        val missing = manager.startProxy()
        assertFalse(missing.started)
        assertEquals("address_codes_missing", missing.diagnostic!!.code)
        assertTrue(missing.error, missing.error!!.contains("update_service"))
    }

    @Test
    fun flatCredentialsInsideDataAreRead() {
        // The key fields sit inside a data object and are still read.
        val credentials = ZalronoRuntimeCredentials.fromAnyJson("""{"data":{"sync_key":"s1","verification_key":"v1","expires_at":"2030-01-01T00:00:00Z"}}""")
        assertEquals("s1", credentials.syncKey)
        assertEquals("2030-01-01T00:00:00Z", credentials.expiresAt)
    }

    @Test
    fun storedCredentialsStartTheProxyWhileTheProvisioningServiceIsDown() = runBlocking {
        val app = upstream("app")
        ZalronoUpstreams.set("app_service=http://127.0.0.1:${app.address.port},update_service=http://127.0.0.1:${app.address.port}")
        // No credentials server exists yet, so the first start fails with transport_failure.
        assertEquals("transport_failure", manager.startProxy().diagnostic!!.code)
        credentials()
        assertTrue(manager.startProxy().started)

        // The credentials server is shut down. The forced restart still starts, using the
        // credentials that the previous start obtained.
        closers.removeAt(closers.size - 1)()
        val restarted = manager.startProxy(restart = true)
        assertTrue(restarted.error, restarted.started)
        assertEquals("app /", through(restarted.listenAddr!!, "http://app_service/"))
    }
}
