package com.lorvevel.club

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.network.RecorderInfoListener
import app.network2.NetworkState
import app.zalrono.ProxyStartResult
import app.zalrono.ZalroNoAddressCodeConfig
import com.lorvevel.club.network.GameNode
import com.lorvevel.club.ui.ScanQRActivity
import com.lorvevel.club.ui.SplashActivity
import com.lorvevel.club.webview.WebAppInterface
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** A page's GET request, as the WebView hands it to its client. */
internal fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    // Each request is a header-less GET that is neither a redirect nor user-initiated; only the
    // URL and the main-frame flag vary.
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A getter, so each use reads the application that Robolectric holds for the running test.
     */
    private val app: App get() = RuntimeEnvironment.getApplication() as App

    /**
     * Set by each launch. The last launch's controller is the one that the background test pauses,
     * stops and restarts.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /** MainActivity as SplashActivity.launchMainActivity opens it (its controller kept); edit changes its extras. */
    private fun launch(kind: String = "direct", config: ZalroNoAddressCodeConfig? = null, edit: Intent.() -> Unit = {}): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).get()
        // The launched activity starts with event 7. aNetworkChangeIsPublishedAndReloadsThePage
        // checks that a network change moves it off 7.
        splash.networkEventId = 7L
        val node = GameNode("n1", "Node 1", "https://api.funpoker.example", "wss://api.funpoker.example/ws")
        splash.launchMainActivity(node, false, null, null, "http://127.0.0.1:18090", config, kind)
        // edit runs on the intent before MainActivity sees it, which is how a test supplies a bad
        // extra.
        val intent = shadowOf(splash).nextStartedActivity.apply(edit)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).create()
        // An activity that finishes in onCreate is not started.
        return (if (controller.get().isFinishing) controller else controller.start().postCreate(null).resume().visible()).get()
    }

    private fun MainActivity.lastScript(): String {
        // Evaluations that the activity has posted to the main looper run first, so the returned
        // script is the latest one.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(webView).lastEvaluatedJavascript
    }

    private fun MainActivity.bridge() = shadowOf(webView).getJavascriptInterface("NativeBridge") as WebAppInterface

    /**
     * Advances the main looper's clock by millis and runs every task that falls due in that span.
     * The 500, 700 and 10000 ms waits below rely on it.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun theWebPackageIsServedWithTheNativeConfig() {
        File(app.filesDir, "web").mkdirs()
        File(app.filesDir, "web/index.html").writeText("<html><head><title>t</title></head><body></body></html>")
        File(app.filesDir, "web/app.js").writeText("console.log(1)")
        val activity = launch()
        // The page loads from the virtual host app.local, whose files come from filesDir/web
        // through shouldInterceptRequest.
        assertEquals("http://app.local/", shadowOf(activity.webView).lastLoadedUrl)
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("NativeBridge") is WebAppInterface)
        val client = shadowOf(activity.webView).webViewClient

        // /lobby has no file, so a main-frame request for it is answered with index.html. The
        // native config script is inserted ahead of the head's own content, and apiBaseUrl is the
        // node's API address with /api/v1 appended.
        val page = client.shouldInterceptRequest(activity.webView, request("http://app.local/lobby"))!!
        val html = page.data.reader().readText()
        assertEquals("text/html", page.mimeType)
        assertTrue(html.contains("apiBaseUrl:" + JSONObject.quote("https://api.funpoker.example/api/v1")))
        assertTrue(html.contains("nodeId:\"n1\""))
        assertTrue(html.indexOf("window.__NATIVE_CONFIG__") < html.indexOf("<title>"))

        val script = client.shouldInterceptRequest(activity.webView, request("http://app.local/app.js", false))!!
        assertEquals("application/javascript", script.mimeType)
        assertEquals("console.log(1)", script.data.reader().readText())
        // A missing asset gets a 404 response rather than null, so it does not fall through to the
        // network.
        assertEquals(404, client.shouldInterceptRequest(activity.webView, request("http://app.local/gone.js", false))!!.statusCode)
        // API calls, other hosts and path tricks go to the network.
        assertNull(client.shouldInterceptRequest(activity.webView, request("http://app.local/api/v1/user", false)))
        assertNull(client.shouldInterceptRequest(activity.webView, request("https://cdn.example/app.js", false)))
        // A path with a .. segment is not served from the package at all.
        assertNull(client.shouldInterceptRequest(activity.webView, request("http://app.local/a/../b.js", false)))
    }

    @Test
    fun appLinksStayAndWebLinksOpenOutside() {
        val activity = launch()
        val client = shadowOf(activity.webView).webViewClient
        // false keeps app.local navigation inside the WebView, while true means the activity
        // handled the URL itself.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("http://app.local/next")))
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://example.com/help")))
        assertEquals(Uri.parse("https://example.com/help"), shadowOf(activity).nextStartedActivity.data)
        // An intent: URL is swallowed: it counts as handled, yet no activity is started for it.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("intent://x")))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun bridgeResultsComeBackToThePage() {
        val activity = launch()
        // The new node's API base, again with /api/v1 appended, is pushed to the page in a
        // native-node-switch event, and the request interceptor takes the new node id.
        activity.switchNode("https://n2.example", "wss://n2.example/ws", "n2")
        assertTrue(activity.lastScript().contains("native-node-switch"))
        assertTrue(activity.lastScript().contains(JSONObject.quote("https://n2.example/api/v1")))
        assertEquals("n2", activity.interceptor.nodeId)

        var ready: Boolean? = null
        // Outside zalrono mode (launch defaults to direct), recovery reports ready through
        // onResult before the call returns.
        activity.recoverProxy(onResult = { ready = it })
        assertEquals(true, ready)
        // The request id is trimmed before it goes into the page's event.
        activity.dispatchNetworkRecoveryResult(" req-1 ", true)
        assertTrue(activity.lastScript().contains("requestId:\"req-1\",ready:true"))

        // In ZalroNo mode, a page's route recovery replaced by one for a newer network event still ends.
        activity.localProxyKind = "zalrono"
        // In zalrono mode, a main-frame load error starts route recovery and sets routeRecovering.
        activity.handleMainFrameError(activity.webView, request("http://app.local/"))
        assertTrue(activity.routeRecovering)
        activity.recoverProxy(networkEventId = activity.networkEventId + 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.routeRecovering)
    }

    @Test
    fun aRecoveredProxyIsTakenOnlyForTheCurrentEventAndAUsableWebViewProxy() {
        val activity = launch()
        val config = ZalroNoAddressCodeConfig("app_service", "update_service", "http", "http", "/health", "/ws")
        val result = ProxyStartResult(started = true, listenAddr = "127.0.0.1:18091", addressConfig = config)
        // A result tied to a network event other than the current one is refused.
        assertFalse(runBlocking { activity.confirmForeground(result, activity.networkEventId + 1) })
        // Robolectric's WebView has no proxy override, so the new proxy is not taken.
        assertFalse(runBlocking { activity.confirmForeground(result, activity.networkEventId) })
        // Neither refusal changes the API base or the proxy URL that launch passed in.
        assertEquals("https://api.funpoker.example", activity.apiBaseUrl)
        assertEquals("http://127.0.0.1:18090", activity.zalronoProxyUrl)
    }

    @Test
    fun aScannedQrCodeReachesThePage() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = launch()
        // The bridge call posts its work, so the scan activity appears only after an idle.
        activity.bridge().scanQRCode()
        shadowOf(Looper.getMainLooper()).idle()
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ScanQRActivity::class.java.name, scan.intent.component!!.className)
        // The scanned text contains a double quote, which must arrive escaped as a JSON string
        // literal inside the callback call.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("qr_text", "ab\"c"))
        assertEquals("window._NativeQRCallback && window._NativeQRCallback(\"ab\\\"c\")", activity.lastScript())
    }

    @Test
    fun insetsReachThePageAsSafeAreaAndKeyboard() {
        val activity = launch()
        // System bars take 72 px at the top and 48 px at the bottom, the cutout 30 px at the top,
        // and a visible keyboard 900 px.
        val insets = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 72, 0, 48))
            .setInsets(WindowInsetsCompat.Type.displayCutout(), Insets.of(0, 30, 0, 0))
            .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 900))
            .setVisible(WindowInsetsCompat.Type.ime(), true)
            .build()
        ViewCompat.dispatchApplyWindowInsets(activity.webView, insets)
        val density = activity.resources.displayMetrics.density
        val script = activity.lastScript()
        assertTrue(script.contains("native-keyboard-change"))
        // The keyboard inset leaves out the bottom bar: 900 - 48 = 852 px. That value is divided
        // by density and printed with two decimals in US locale, giving 852.00 at density 1.
        assertTrue(script.contains("keyboardInset:" + String.format(java.util.Locale.US, "%.2f", 852 / density)))
        // The expected text for the --sat property: px divided by density with one decimal, for
        // example '--sat','72.0px' at density 1.
        val top = { px: Int -> "'--sat','" + String.format(java.util.Locale.US, "%.1f", px / density) + "px'" }
        assertTrue(script.contains(top(72)))

        // In fullscreen the top is the cutout's alone, and the bars' again after it.
        activity.bridge().enterFullscreen()
        shadowOf(Looper.getMainLooper()).idle()
        // Insets are dispatched again after each mode switch, so the page is sent a fresh top
        // value for the new mode.
        ViewCompat.dispatchApplyWindowInsets(activity.webView, insets)
        assertTrue(activity.lastScript().contains(top(30)))
        activity.bridge().exitFullscreen()
        shadowOf(Looper.getMainLooper()).idle()
        ViewCompat.dispatchApplyWindowInsets(activity.webView, insets)
        assertTrue(activity.lastScript().contains(top(72)))
    }

    @Test
    fun aDeniedCameraAnswersTheChooserAndSaysWhy() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val activity = launch()
        // Starts out non-null, so the assertion below proves the callback was called with null.
        var answer: Array<Uri>? = arrayOf()
        activity.fileChooserCallback = ValueCallback { answer = it }
        activity.launchCamera()
        val asked = shadowOf(activity).lastRequestedPermission
        // -1 is PackageManager.PERMISSION_DENIED. The pending file chooser is answered with null,
        // and a toast explains that the photo needs the camera.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1))
        assertNull(answer)
        assertEquals(app.getString(com.funpoker.app.R.string.camera_permission_photo_required), ShadowToast.getTextOfLatestToast())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun cameraAndGalleryResultsReachTheChooserAndThePage() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = launch()
        val chrome = shadowOf(activity.webView).webChromeClient
        val params = object : WebChromeClient.FileChooserParams() {
            var capture = true
            override fun getMode() = MODE_OPEN_MULTIPLE
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = capture
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        var answer: Array<Uri>? = null
        // With capture enabled, the chooser goes straight to the camera, which is told to write
        // into a FileProvider Uri.
        chrome.onShowFileChooser(activity.webView, { answer = it }, params)
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val photo = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.funpoker.app.fileprovider", photo.authority)
        // RESULT_OK with no data: the chooser is answered with the output Uri it created.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        assertEquals(listOf(photo), answer?.toList())

        params.capture = false
        chrome.onShowFileChooser(activity.webView, { answer = it }, params)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        // The two picked items arrive as ClipData, and both are passed on in order.
        val picked = Intent().apply { clipData = ClipData.newRawUri("", Uri.parse("content://a/1")).apply { addItem(ClipData.Item(Uri.parse("content://a/2"))) } }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, picked)
        assertEquals(listOf(Uri.parse("content://a/1"), Uri.parse("content://a/2")), answer?.toList())

        chrome.onShowFileChooser(activity.webView, { answer = it }, params)
        // A cancelled chooser is answered with null, which a WebView file chooser callback takes
        // as no file chosen.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertNull(answer)

        // The chat image picker, launched directly. Cancelling it reaches the page as a
        // native-image-cancelled event.
        activity.chatImagePickerLauncher.launch("image/*")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals("window.dispatchEvent(new Event('native-image-cancelled'))", activity.lastScript())

        // The page's photo: a picture reaches it, an unreadable one is cancelled.
        activity.bridge().takePhoto()
        shadowOf(Looper.getMainLooper()).idle()
        val chatCamera = shadowOf(activity).nextStartedActivityForResult
        val chatPhoto = chatCamera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The photo is written where the provider Uri points, under cacheDir/captures, as the
        // camera app would write it.
        File(app.cacheDir, "captures/" + chatPhoto.lastPathSegment).outputStream().use {
            Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        shadowOf(activity).receiveResult(chatCamera.intent, Activity.RESULT_OK, null)
        val script = activity.lastScript()
        assertTrue(script.contains("native-image-selected") && script.contains("\"source\":\"camera\""))

        activity.bridge().takePhoto()
        shadowOf(Looper.getMainLooper()).idle()
        // No file was written this time, so the capture cannot be read and the page gets the
        // cancelled event.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertEquals("window.dispatchEvent(new Event('native-image-cancelled'))", activity.lastScript())
    }

    /**
     * Records how the WebChromeClient answered: granted stays null until grant or deny is called.
     */
    private class Request(private val origin: String, private vararg val resources: String) : PermissionRequest() {
        var granted: Boolean? = null
        override fun getOrigin(): Uri = Uri.parse(origin)
        override fun getResources() = arrayOf(*resources)
        override fun grant(resources: Array<out String>?) { granted = true }
        override fun deny() { granted = false }
    }

    @Test
    fun thePagesMediaRequestFollowsTheUsersAnswer() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = launch()
        val chrome = shadowOf(activity.webView).webChromeClient
        // Only the microphone is asked for: the camera is already held.
        val trusted = Request("http://app.local/", PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        chrome.onPermissionRequest(trusted)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // 0 is PackageManager.PERMISSION_GRANTED, and the page's request is then granted.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
        assertEquals(true, trusted.granted)

        // A request from a foreign origin is denied straight away, with no permission result
        // involved.
        val stranger = Request("https://evil.example/", PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        chrome.onPermissionRequest(stranger)
        assertEquals(false, stranger.granted)
    }

    @Test
    fun backGoesToThePageFirst() {
        val activity = launch()
        // Back is offered to the page first through _NativeBackCallback. The value that the
        // evaluation callback receives decides what happens next.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.lastScript().contains("_NativeBackCallback"))
        // "true" means the page consumed the back press, so the task stays in front.
        shadowOf(activity.webView).lastEvaluatedJavascriptCallback.onReceiveValue("true")
        assertFalse(shadowOf(activity).isTaskMovedToBack)
        // A "null" answer moves the task to the back.
        shadowOf(activity.webView).lastEvaluatedJavascriptCallback.onReceiveValue("null")
        assertTrue(shadowOf(activity).isTaskMovedToBack)
    }

    @Test
    fun aNetworkChangeIsPublishedAndReloadsThePage() {
        val activity = launch()
        // Two states are posted back to back. The published event says changed:true and carries
        // the activity's new networkEventId.
        activity.networkMonitor!!.stateLiveData.postValue(NetworkState(true, 101L, true))
        activity.networkMonitor!!.stateLiveData.postValue(NetworkState(true, 202L, true))
        val script = activity.lastScript()
        assertTrue(script.contains("native-network-change") && script.contains("changed:true"))
        assertNotEquals(7L, activity.networkEventId)
        assertTrue(script.contains("networkEventId:${activity.networkEventId}"))
        // After the pause the route is recovered (at once outside ZalroNo) and the page reloads.
        idleFor(500)
        // The reload runs once the 500 ms pause has passed, and it clears needsReload.
        assertEquals(1, shadowOf(activity.webView).reloadInvocations)
        assertFalse(activity.needsReload)

        // Losing connectivity is published with connected:false and sets needsReload.
        activity.networkMonitor!!.stateLiveData.postValue(NetworkState(false, null, false))
        assertTrue(activity.lastScript().contains("connected:false"))
        assertTrue(activity.needsReload)
    }

    @Test
    fun backgroundAndForegroundReachThePage() {
        // The manifest's providers, which a device starts with the process and Robolectric leaves out.
        for (provider in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers) {
            // Each provider is created from its manifest ProviderInfo.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider::class.java)).create(provider)
        }
        val activity = launch()
        // The process counts as stopped once its last activity has been stopped for 700 ms.
        controller.pause().stop()
        // 700 ms after the stop, the background event reaches the page and inBackground is set.
        idleFor(700)
        assertEquals("window.dispatchEvent(new Event('native-app-background'))", activity.lastScript())
        assertTrue(activity.inBackground)
        // Restarting clears inBackground and tells the page that its route is ready.
        controller.restart()
        assertFalse(activity.inBackground)
        assertTrue(activity.lastScript().contains("native-route-ready"))
    }

    @Test
    fun aRecorderThatStopsItselfStillAnswersThePage() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = launch()
        // The bridge call is posted, so the session exists only after the looper idles.
        activity.bridge().startVoiceRecordingSession("s1")
        shadowOf(Looper.getMainLooper()).idle()
        val session = activity.sessionHolder.currentSession!!
        // 800 is MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED: the recorder stopped on
        // its own. The page still gets a native-voice-result for session s1, and the session
        // holder is emptied.
        RecorderInfoListener(activity, session).onInfo(activity.recorder, 800, 0)
        val script = activity.lastScript()
        assertTrue(script.contains("native-voice-result") && script.contains("\"sessionId\":\"s1\""))
        assertNull(activity.sessionHolder.currentSession)
    }

    @Test
    fun theShownVersionIsCommittedStableAfterTenSeconds() {
        val web = File(app.filesDir, "web").apply { mkdirs() }
        File(web, "index.html").writeText("<html><head></head></html>")
        File(web, "version.json").writeText("{\"version\":\"2.0.0\"}")
        val old = File(app.filesDir, "web_old").apply { mkdirs() }
        val activity = launch()
        val client = shadowOf(activity.webView).webViewClient
        // Starting the page marks the version read from filesDir/web as pending validation.
        client.onPageStarted(activity.webView, "http://app.local/", null)
        assertEquals("2.0.0", activity.pendingWebVersion)
        client.onPageFinished(activity.webView, "http://app.local/")
        // Ten seconds after the page finished, the version is recorded as stable in update_prefs
        // and the kept web_old package is deleted.
        idleFor(10_000)
        assertTrue(app.getSharedPreferences("update_prefs", 0).getBoolean("web_version_stable_2.0.0", false))
        assertFalse(old.exists())
    }

    @Test
    fun aCrashedRendererGoesBackToTheSplash() {
        val activity = launch()
        val client = shadowOf(activity.webView).webViewClient
        // Returning true tells the WebView that the renderer's exit was handled. The activity then
        // reopens the splash and finishes.
        assertTrue(client.onRenderProcessGone(activity.webView, object : android.webkit.RenderProcessGoneDetail() {
            override fun didCrash() = true
            override fun rendererPriorityAtExit() = 0
        }))
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun zalronoModeWithoutAUsableProxyCloses() {
        // In zalrono mode, an address config with no proxy the WebView can use makes the activity
        // show a toast and finish in onCreate.
        val activity = launch("zalrono", ZalroNoAddressCodeConfig("app_service", "update_service", "http", "http", "/health", "/ws"))
        assertEquals(app.getString(com.funpoker.app.R.string.zalrono_webview_proxy_unavailable), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        // An app address code that fails validation, set on the intent through edit, is refused
        // with its own toast.
        val invalid = launch("zalrono") { putExtra("zalrono_app_address_code", "9bad code") }
        assertEquals(app.getString(com.funpoker.app.R.string.zalrono_address_code_invalid), ShadowToast.getTextOfLatestToast())
        assertTrue(invalid.isFinishing)
    }
}
