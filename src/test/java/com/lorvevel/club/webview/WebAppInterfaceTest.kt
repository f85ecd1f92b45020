/*
 * Robolectric tests that drive MainActivity's JavaScript bridge and watch what it sends back to
 * the page. setUp installs the keystore provider, starts a local echo WebSocket server, and builds
 * MainActivity from an intent for the tunnel route with node n1. Each test calls bridge methods
 * and then polls the WebView's last evaluated script through awaitScript, which also runs the main
 * looper. The tests cover the WebSocket relay, saving the auth session to noBackupFilesDir, JSON
 * answers to security queries, and network recovery over a node cache written to filesDir.
 */
package com.lorvevel.club.webview

import android.content.Intent
import android.os.Looper
import com.lorvevel.club.MainActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.keystore.AndroidKeyStoreProvider
import stubs.websocket.EchoWebSocketServer
import java.io.File
import java.security.Security

@RunWith(RobolectricTestRunner::class)
class WebAppInterfaceTest {
    /**
     * A new echo server for each test instance; setUp starts it on a port it picks and tearDown
     * stops it.
     */
    private val server = EchoWebSocketServer()
    private var port = 0
    private lateinit var activity: MainActivity
    /**
     * Read from the activity on every access; the !! makes a test fail with an exception if the
     * activity exposes no bridge.
     */
    private val bridge get() = activity.webAppInterface!!

    @Before
    fun setUp() {
        // install adds the provider only when none is registered. So after
        // securityQueriesAnswerJson removes it, the next setUp registers it again before the
        // activity is built.
        AndroidKeyStoreProvider.install()
        port = server.start()
        // The tunnel route, as SplashActivity hands it on.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("game_node_id", "n1")
            .putExtra("game_api_url", "http://127.0.0.1:18080")
            .putExtra("game_ws_url", "ws://127.0.0.1:18080/ws")
            .putExtra("local_proxy_kind", "tunnel")
        // setup() takes the activity through create, start and resume, so the bridge and WebView
        // exist before any test body runs.
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    @After
    fun tearDown() = server.stop()

    /** The page's last script once it matches, running the main looper meanwhile. */
    private fun awaitScript(expected: String): String {
        // 500 polls with a 10 ms sleep each give the page roughly five seconds, plus looper time,
        // before the test fails.
        repeat(500) {
            // Runs whatever is queued on the main looper, so scripts posted there reach the
            // WebView shadow before it is read.
            shadowOf(Looper.getMainLooper()).idle()
            // Only the latest script is kept. If two scripts land between polls, the earlier one
            // is lost, so the expected text must be in the newest.
            val script = shadowOf(activity.webView).lastEvaluatedJavascript
            if (script != null && script.contains(expected)) return script
            Thread.sleep(10)
        }
        fail("the page never got $expected; last: ${shadowOf(activity.webView).lastEvaluatedJavascript}")
        // fail already throws, but Kotlin sees it as returning Unit; the throw lets the function
        // end without a String.
        throw AssertionError()
    }

    @Test
    fun webSocketCarriesMessagesBothWays() {
        // The third argument is the subprotocol, which the echo server records in the handshake
        // request checked below.
        bridge.wsOpenWithProtocols(1, "ws://127.0.0.1:$port/ws", "game")
        awaitScript("window._NativeWS.onOpen(1)")
        // single() also asserts that exactly one handshake request reached the server.
        assertTrue(server.requests.single().contains("Sec-WebSocket-Protocol: game"))

        bridge.wsSend(1, "it's")
        // The apostrophe comes back escaped inside a single-quoted JS string: it's becomes
        // 'it\'s'. The Kotlin "\\'" is that backslash and quote.
        awaitScript("window._NativeWS.onMessage(1,'it\\'s')")
        assertEquals(listOf("it's"), server.received)

        bridge.wsClose(1, 1000, "bye")
        // The close reason reaches the page double-quoted, unlike message text, which is
        // single-quoted.
        awaitScript("window._NativeWS.onClose(1,1000,\"bye\")")
    }

    @Test
    fun webSocketFailuresEndThePageSocket() {
        // Sending on id 7, which was never opened, still ends that page socket with code 1006 and
        // an empty reason.
        bridge.wsSend(7, "nobody")
        awaitScript("window._NativeWS.onClose(7,1006,'')")
        // Loopback port 1 gives a failed connection, which is reported the same way as a failed
        // send.
        bridge.wsOpen(8, "ws://127.0.0.1:1/ws")
        awaitScript("window._NativeWS.onClose(8,1006,'')")
        // A string that is not a URL also closes the socket with 1006 instead of throwing into the
        // page.
        bridge.wsOpen(9, "not a url")
        awaitScript("window._NativeWS.onClose(9,1006,'')")
    }

    @Test
    fun authSessionSavesReadsBackAndClears() {
        // The user's id key is blank in AuthSessionStore.
        val session = JSONObject().put("version", 1).put("token", " t-1 ").put("user", JSONObject().put("", "u-1"))
        // The token is saved with spaces around it; the read below gets it back trimmed to "t-1".
        assertTrue(bridge.saveAuthSession(session.toString()))
        val read = JSONObject(bridge.readAuthSession()!!)
        assertEquals("t-1", read.getString("token"))
        assertEquals("u-1", read.getJSONObject("user").getString(""))

        // session.put changes the same object, so this saves version 2, which the bridge refuses
        // with false.
        assertFalse(bridge.saveAuthSession(session.put("version", 2).toString()))
        val stored = File(activity.noBackupFilesDir, "native-auth-session-v1.bin")
        // Overwriting the stored file with text that has no dot makes the read give null and
        // delete the file.
        stored.writeText("no-dot")
        assertNull(bridge.readAuthSession())
        assertFalse(stored.exists())

        // Putting version 1 back makes the same object savable again, so the clear below has
        // something to remove.
        assertTrue(bridge.saveAuthSession(session.put("version", 1).toString()))
        bridge.clearAuthSession()
        assertNull(bridge.readAuthSession())
    }

    @Test
    fun securityQueriesAnswerJson() {
        val key = JSONObject(bridge.getDevicePublicKey())
        assertTrue(key.getBoolean("ok"))
        assertTrue(key.getString("public_key").isNotEmpty())
        assertTrue(JSONObject(bridge.getKeyAttestation()).getBoolean("ok"))
        assertTrue(JSONObject(bridge.getSecurityDeviceState()).getBoolean("ok"))

        // With the keystore provider gone, attestation answers ok false plus an error field
        // instead of throwing.
        Security.removeProvider("AndroidKeyStore")
        val failed = JSONObject(bridge.getKeyAttestation())
        assertFalse(failed.getBoolean("ok"))
        assertTrue(failed.has("error"))
    }

    /**
     * Writes a node cache holding the single node n2. Its API base URL varies by test, and its WS
     * URL points at this test's echo server.
     */
    private fun cacheNodes(apiBaseUrl: String) = File(activity.filesDir, "cached_nodes.json").writeText(
        """{"game_nodes":[{"id":"n2","name":"Two","api_base_url":"$apiBaseUrl","ws_url":"ws://127.0.0.1:$port/ws"}]}""")

    @Test
    fun recoveryPicksAReachableNodeAndTellsThePage() {
        // n2's API base is the live echo server, so recovery switches the interceptor to n2 and
        // reports ready:true for request r-1.
        cacheNodes("http://127.0.0.1:$port")
        bridge.requestNetworkRecovery("r-1")
        awaitScript("native-network-recovery-result',{detail:{requestId:\"r-1\",ready:true}")
        assertEquals("n2", activity.interceptor.nodeId)
        assertEquals("ws://127.0.0.1:$port/ws", activity.interceptor.wsUrl)
    }

    @Test
    fun recoveryWithoutAReachableNodeReportsNotReady() {
        // Nothing answers on port 1, so recovery reports ready:false and the interceptor keeps n1
        // from the intent.
        cacheNodes("http://127.0.0.1:1")
        bridge.requestNetworkRecovery("r-2")
        awaitScript("requestId:\"r-2\",ready:false")
        assertEquals("n1", activity.interceptor.nodeId)
    }
}
