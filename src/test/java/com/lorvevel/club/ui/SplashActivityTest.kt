package com.lorvevel.club.ui

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.tunnel.TunnelState
import app.tunnel.shutDown
import app.update.CuttingProxy
import app.update.settings
import app.update.sha256
import app.update.shellPackage
import app.update.webPackage
import app.update2.ResourceUpdateStore
import com.funpoker.app.BuildConfig
import com.funpoker.app.R
import com.lorvevel.club.App
import com.lorvevel.club.MainActivity
import com.lorvevel.club.update.ShellInstallConfirmationActivity
import com.sun.net.httpserver.HttpServer
import com.zalrono.sdk.ZalronoSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import stubs.keystore.AndroidKeyStoreProvider
import stubs.mesh.MeshBootstrapServer
import stubs.tunnel.TunnelServer
import stubs.update.UpdateServer
import stubs.webview.WebViewProxyOverride.ShadowProxyController
import stubs.webview.WebViewProxyOverride.ShadowWebViewFeature
import stubs.websocket.EchoWebSocketServer
import stubs.zalrono.RuntimeCredentialsServer
import stubs.zalrono.ZalronoUpstreams
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URI
import kotlin.random.Random

/** Runs the main looper while a screen's background work goes on, until done() holds. */
internal fun settle(done: () -> Boolean) {
    // One minute in all; a test that gets no further fails at the assertion below instead of
    // hanging.
    val deadline = System.currentTimeMillis() + 60_000
    while (!done() && System.currentTimeMillis() < deadline) {
        // Idling the main looper runs the callbacks that background work has posted; the short
        // sleep gives those threads time to post more.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    // done() is checked once more, so a condition met during the last sleep still passes.
    assertTrue("the screen's work did not get there", done())
}

/**
 * The splash screen from start to MainActivity, through the real App and the stand-ins of the services it reaches, on a
 * device WebView that takes a proxy override.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWebViewFeature::class, ShadowProxyController::class])
class SplashActivityTest {
    /**
     * Holds the update server's folder; JUnit creates it before each test and deletes it after.
     */
    @get:Rule
    val temp = TemporaryFolder()
    /**
     * Read on each use, since Robolectric makes a new application for each test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val closers = mutableListOf<() -> Unit>()
    /**
     * Lazy because the rule's folder exists only once the test is running, not when the class is
     * constructed.
     */
    private val updates by lazy { temp.newFolder() }

    @Before
    fun setUp() {
        // Installed before any activity starts, since App and the proxy SDK use the Android
        // keystore.
        AndroidKeyStoreProvider.install()
        // Animations off, as the system setting does: the splash draws its logo once, and no animation frames move
        // the main looper's clock, which times the startup's steps.
        ValueAnimator::class.java.getMethod("setDurationScale", Float::class.javaPrimitiveType).invoke(null, 0f)
    }

    @After
    fun tearDown() {
        // Stops the proxy the SDK started for this test, if any, before the servers it talks to go
        // away.
        app.zalroNoProxyManager.activeProxy?.let { ZalronoSdk.stop(it) }
        app.tunnelManager?.shutDown()
        closers.forEach { it() }
        // meshNode sets these globally; clearing them keeps the next test from finding a stale
        // bootstrap peer.
        System.clearProperty("mesh.rootPublicKey")
        System.clearProperty("mesh.bootstrapPeers")
    }

    /** The update server stand-in on the updates folder; returns its port. */
    private fun updateServer(): Int = UpdateServer(updates, null).let { server -> closers += { server.stop() }; server.start() }

    /**
     * The page body is the version string, so installedWebPage() shows which package was
     * installed.
     */
    private fun webPackage(version: String) = webPackage(updates, version, mapOf("index.html" to "<html><head></head><body>$version</body></html>"))

    /**
     * 200,000 random bytes for the shell package, so no two tests' packages have the same hash.
     */
    private fun shellPackage(version: String) = shellPackage(updates, version, Random.nextBytes(200_000))

    private fun settings(text: String) = settings(updates, text)

    /** The proxy SDK's credentials service, app_service (at appPort, else answering its probes), and update_service at updatePort. */
    private fun proxySdk(updatePort: Int, appPort: Int? = null) {
        // Any request to this app_service gets 204 with no body (length -1), enough to answer the
        // SDK's probes.
        val appService = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { createContext("/") { it.sendResponseHeaders(204, -1); it.close() }; start() }
        // appPort, when given, points app_service at a test's own server, such as the WebSocket
        // echo, in place of the probe responder.
        ZalronoUpstreams.set("app_service=http://127.0.0.1:${appPort ?: appService.address.port},update_service=http://127.0.0.1:$updatePort")
        // Listens on the port of the build's entry-sync URL, where the SDK fetches its credentials
        // for the build's tenant and app ids.
        val credentials = RuntimeCredentialsServer(URI(BuildConfig.ZALRONO_ENTRY_SYNC_URL).port, BuildConfig.ZALRONO_TENANT_ID, BuildConfig.ZALRONO_APP_ID)
        closers += { appService.stop(0); credentials.close() }
    }

    /** A mesh bootstrap peer listing one game node at http://127.0.0.1:8081 with this tunnel port. */
    private fun meshNode(tunnelPort: Int) {
        val mesh = MeshBootstrapServer()
        // The game node's HTTP address is fixed; tunnelPort 0 gives a node without a tunnel, as
        // aMeshNodeWithoutTunnelIsReachedDirectly uses.
        mesh.addPeer("node-1", "http://127.0.0.1:8081/", tunnelPort)
        System.setProperty("mesh.bootstrapPeers", "http://127.0.0.1:${mesh.start()}")
        // The startup needs the bootstrap server's public key along with the peer address.
        System.setProperty("mesh.rootPublicKey", mesh.publicKeyBase64())
        closers += { mesh.stop() }
    }

    private fun start(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun SplashActivity.mainActivityIntent(): Intent {
        // Peeks so the check does not consume the intent, then takes it once it names
        // MainActivity.
        settle { shadowOf(this).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
        return shadowOf(this).nextStartedActivity
    }

    /** The showing dialog that holds the view id. */
    private fun dialogWith(id: Int): Dialog {
        // Dialogs are told apart by a view id only they contain, and one that is created but not
        // yet showing does not count.
        settle { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(id) != null }
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun installedWebPage() = File(app.filesDir, "web/index.html").readText()

    @Test
    fun proxySdkRouteHandsItsAddressesToMainActivity() {
        proxySdk(updateServer())
        val main = start().mainActivityIntent()
        // With the proxy SDK up, the game addresses use the app_service address code as host, and
        // the proxy's local listen address is passed along with it.
        assertEquals("zalrono", main.getStringExtra("local_proxy_kind"))
        assertEquals("http://app_service/api/v1", main.getStringExtra("game_api_url"))
        assertEquals("ws://app_service/ws", main.getStringExtra("game_ws_url"))
        assertEquals("http://" + app.zalroNoProxyManager.activeProxy!!.listenAddr, main.getStringExtra("zalrono_proxy_url"))
        assertEquals("update_service", main.getStringExtra("zalrono_update_address_code"))
    }

    @Test
    fun thePagesWebSocketOnTheAddressCodeGoesThroughTheProxy() {
        val game = EchoWebSocketServer()
        proxySdk(updateServer(), game.start())
        closers += { game.stop() }
        val intent = start().mainActivityIntent()
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val page = shadowOf(main.webView)
        // Opens socket 9 through the page's native bridge on the game WebSocket URL with a query
        // and a subprotocol.
        main.webAppInterface!!.wsOpenWithProtocols(9, intent.getStringExtra("game_ws_url") + "?room=high-rollers", "poker.v2")
        // The bridge reports back by evaluating JavaScript in the page, so the test waits for the
        // onOpen call for id 9.
        settle { page.lastEvaluatedJavascript?.contains("window._NativeWS.onOpen(9)") == true }
        // The echo server recorded a request line with the path and query unchanged, which shows
        // the traffic passed through the proxy to app_service.
        assertTrue(game.requests.last().startsWith("GET /ws?room=high-rollers "))
        main.webAppInterface!!.wsSend(9, "raise")
        // The echo server sends "raise" back, and it reaches the page as an onMessage call for the
        // same id.
        settle { page.lastEvaluatedJavascript?.contains("window._NativeWS.onMessage(9,'raise')") == true }
    }

    @Test
    fun withoutTheProxySdkTheMeshNodesTunnelIsTaken() {
        // The tunnel's own upstream addresses are never used by the assertions here; only its port
        // goes into the mesh listing.
        val tunnel = TunnelServer(URI("http://127.0.0.1:1"), URI("ws://127.0.0.1:1"))
        closers += { tunnel.close() }
        meshNode(tunnel.port())
        val main = start().mainActivityIntent()
        assertEquals("tunnel", main.getStringExtra("local_proxy_kind"))
        // With a tunnel, the game addresses point to a local port and not to the node's 8081
        // address.
        assertEquals("http://127.0.0.1:18080", main.getStringExtra("game_api_url"))
        assertEquals("ws://127.0.0.1:18080/ws", main.getStringExtra("game_ws_url"))
        assertEquals(TunnelState.CONNECTED, app.tunnelManager!!.state)
    }

    @Test
    fun aMeshNodeWithoutTunnelIsReachedDirectly() {
        meshNode(0)
        val main = start().mainActivityIntent()
        assertEquals("direct", main.getStringExtra("local_proxy_kind"))
        assertEquals("node-1", main.getStringExtra("game_node_id"))
        assertEquals("http://127.0.0.1:8081", main.getStringExtra("game_api_url"))
        assertEquals("ws://127.0.0.1:8081/ws", main.getStringExtra("game_ws_url"))
        // A direct route starts no tunnel manager at all.
        assertNull(app.tunnelManager)
    }

    @Test
    fun mandatoryWebPackageIsInstalledAndLaunchedWithAnOptionalShellDeclined() {
        webPackage("1.2.0")
        shellPackage("1.0.57")
        // Only the web package is marked mandatory, so the shell update is offered and can be
        // declined.
        settings("web.mandatory=true")
        proxySdk(updateServer())
        val splash = start()

        val offer = dialogWith(R.id.update_prompt_secondary)
        assertEquals(splash.getString(R.string.shell_update_available), offer.text(R.id.update_prompt_title))
        // The secondary button declines the shell update; startup then goes on to the web package.
        offer.findViewById<View>(R.id.update_prompt_secondary).performClick()

        assertEquals("zalrono", splash.mainActivityIntent().getStringExtra("local_proxy_kind"))
        assertTrue(installedWebPage().contains("1.2.0"))
        // No installer session was opened, so declining downloaded nothing to install.
        assertTrue(app.packageManager.packageInstaller.allSessions.isEmpty())
    }

    @Test
    fun mandatoryShellUpdateIsDownloadedAndHandedToTheInstaller() {
        val apk = shellPackage("1.0.57")
        settings("shell.mandatory=true")
        val signer = Signature(Random.nextBytes(64))
        // A random signer is given to both the installed app and the downloaded archive, so the
        // signatures of the two match.
        val signing = Shadow.newInstanceOf(SigningInfo::class.java).also { shadowOf(it).setSignatures(arrayOf(signer)) }
        val packageManager = shadowOf(app.packageManager)
        packageManager.setCanRequestPackageInstalls(true)
        packageManager.getInternalMutablePackageInfo(app.packageName).signingInfo = signing
        // The archive info is keyed on the path where the download lands in the cache, which is
        // named from the version and the package's SHA-256.
        packageManager.setPackageArchiveInfo(File(app.cacheDir, "shell_1.0.57_${sha256(apk)}.apk").path,
            PackageInfo().apply { packageName = app.packageName; signingInfo = signing })
        proxySdk(updateServer())
        val splash = start()

        val prompt = dialogWith(R.id.update_install_button)
        // The dialog can show before the install button does; the button appears once the download
        // is ready to install.
        settle { prompt.findViewById<View>(R.id.update_install_button).visibility == View.VISIBLE }
        assertEquals(splash.getString(R.string.shell_install_prompt), prompt.text(R.id.update_title))
        assertEquals(splash.getString(R.string.shell_install_prompt), splash.findViewById<TextView>(R.id.splash_status).text.toString())
        // single() fails unless exactly one installer session exists.
        val session = app.packageManager.packageInstaller.allSessions.single()
        shadowOf(app.packageManager.packageInstaller).setSessionSucceeds(session.sessionId)
        // Drains every activity the application started, in order, to check what came after the
        // install.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.className }.toList()
        assertTrue(ShellInstallConfirmationActivity::class.java.name in started)
        // A mandatory shell update stops the startup here: MainActivity is not launched.
        assertFalse(MainActivity::class.java.name in started)
    }

    @Test
    fun updateServiceDownShowsTheRetryButtonAndTheRetryWorksOnceItIsBack() {
        // A mandatory web package recorded at an earlier start needs update_service, which is down.
        ResourceUpdateStore(app).prefs.edit().putBoolean("available", true).putBoolean("mandatory", true).commit()
        // Takes a free port and closes it at once, so nothing listens on the update_service
        // address.
        val updatePort = ServerSocket(0).use { it.localPort }
        proxySdk(updatePort)
        val splash = start()
        val retry = splash.findViewById<View>(R.id.splash_retry_connection)
        settle { retry.visibility == View.VISIBLE }
        assertEquals(splash.getString(R.string.network_unavailable_retry_later), splash.findViewById<TextView>(R.id.splash_status).text.toString())
        // No activity is started while the service is down.
        assertNull(shadowOf(splash).peekNextStartedActivity())

        // update_service back at the address the proxy knows, passed on to a new server.
        CuttingProxy(updateServer(), Int.MAX_VALUE, updatePort).also { relay -> closers += { relay.close() } }
        retry.performClick()
        assertEquals("zalrono", splash.mainActivityIntent().getStringExtra("local_proxy_kind"))
    }

    @Test
    fun proxySettingsButtonStopsStartupAndTheReturnRestartsIt() {
        // Pressed while the first startup is still connecting.
        val controller = Robolectric.buildActivity(SplashActivity::class.java).create()
        val splash = controller.get()
        val firstStartup = splash.startupJob!!
        splash.findViewById<View>(R.id.splash_proxy_settings).performClick()
        controller.start().resume()
        val settings = shadowOf(splash).nextStartedActivity
        assertEquals(NetworkProxySettingsActivity::class.java.name, settings.component!!.className)
        // The button stops the first startup, which ends without launching anything.
        settle { firstStartup.isCompleted }
        assertNull(shadowOf(splash).peekNextStartedActivity())

        // Returning from the settings screen with RESULT_OK runs the startup again, and it goes on
        // to MainActivity.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, null)
        assertEquals("direct", splash.mainActivityIntent().getStringExtra("local_proxy_kind"))
    }

    @Test
    fun cancellingAnOptionalShellDownloadIsNotOfferedARetry() {
        webPackage("1.2.0")
        shellPackage("1.0.57")
        settings("web.mandatory=true")
        // Allows package installs so the shell download can reach the install dialog.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        proxySdk(updateServer())
        val splash = start()

        // The primary button accepts the optional shell download, and cancelling the install
        // dialog abandons it.
        dialogWith(R.id.update_prompt_primary).findViewById<View>(R.id.update_prompt_primary).performClick()
        dialogWith(R.id.update_install_button).cancel()

        // Startup goes on to the mandatory web package without asking about the shell again.
        assertEquals("zalrono", splash.mainActivityIntent().getStringExtra("local_proxy_kind"))
        assertTrue(installedWebPage().contains("1.2.0"))
        assertTrue(app.packageManager.packageInstaller.allSessions.isEmpty())
    }
}
