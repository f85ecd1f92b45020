/*
 * Hosts the app's web front end in a WebView and connects it to native features. onCreate reads
 * endpoints and routing settings from the launching intent, sets up AppRouting, the AppConfig
 * interceptor, the WebView and its NativeBridge, then loads the entry URL either through a local
 * ZalroNo proxy or directly. Requests from the page for camera or gallery images, voice
 * recordings, QR scans and file choosers end in window CustomEvents sent with evaluateJavascript.
 * Proxy recovery runs through recoverProxy, restartProxy and applyRecoveredProxy. It is keyed to
 * networkEventId, so results for an older network event are dropped and shared Deferreds merge
 * concurrent requests. Helper classes in app.network get this activity and read and write its
 * public fields, and onDestroy takes down recording, jobs, the WebView, the proxy lease and the
 * application's tunnel.
 */
package com.lorvevel.club

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.Point
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import api.ApiClient
import app.zalrono.ZalroNoAddressCodeConfig
import app.zalrono.ProxyStartResult
import com.zalrono.sdk.ZalronoRecoveryReason
import com.zalrono.sdk.ZalronoWebViewProxy
import com.zalrono.sdk.ZalronoWebViewProxyLease
import com.funpoker.app.BuildConfig
import com.funpoker.app.R
import com.lorvevel.club.webview.WebAppInterface
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import navigation.BackPressCallback
import app.network2.NetworkMonitor
import app.network2.NetworkState
import androidx.lifecycle.Observer
import org.json.JSONObject
import routing.AppRouting
import app.network.AppLifecycleObserver
import app.network.ReloadRetryTracker
import app.network.MainActivityCallback
import app.network.MainActivityResultCallback
import app.network.NetworkChangeRecoveryCoroutine
import app.network.RecorderErrorListener
import app.network.RecorderInfoListener
import app.network.MainWebViewClient
import app.network.ScanMode
import app.network.ShellChromeClient
import app.network.WebVersionCommitTask
import app.tunnel.TunnelState
import update.UpdateLinks
import app.bridge.AppConfig
import app.bridge.WebAssetResolver
import app.bridge.SessionHolder
import app.bridge.SessionKey
import app.update2.ValidationTracker
import app.webview.WebViewState
import com.lorvevel.club.ui.ScanQRActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.math.roundToInt

class MainActivity : AppCompatActivity() {
    companion object {
        /** After a network-change recovery succeeded, the reload it waited for happens. */
        @JvmStatic
        fun resumeAfterRecovery(activity: MainActivity) {
            // The pending-reload flag is cleared before reloading. The reload itself is skipped
            // once onDestroy has destroyed the WebView.
            activity.needsReload = false
            if (!activity.webViewDestroyed) activity.webView.reload()
        }

        /** The debug key of an endpoint (a node id); blank has none. */
        @JvmStatic
        fun endpointKey(endpoint: String?): String? = endpoint?.takeIf { it.isNotBlank() }

        fun parseLocalPort(value: String?): Int? {
            val uri = runCatching { Uri.parse(value) }.getOrNull() ?: return null
            val port = uri.port
            return port.takeIf { uri.scheme == "http" && uri.host == "127.0.0.1" && port in
                1..0xFFFF
            }
        }

        fun localUrlFor(value: String?): String? = parseLocalPort(value)
            ?.let { "http://127.0.0.1:$it/" }
    }

    /**
     * Set in onCreate only after the address-config check. When that check fails, onCreate returns
     * before this is assigned, which is why several methods test ::webView.isInitialized first.
     */
    lateinit var webView: WebView
    /**
     * The FileProvider URI of the photo that the file-chooser camera writes to.
     * fileChooserCameraLauncher reads it and clears it.
     */
    @JvmField
    var nativeImageUri: Uri? = null
    /**
     * The FileProvider URI for the chat camera's photo. chatCameraLauncher reads it and clears it.
     */
    @JvmField
    var chatCameraUri: Uri? = null
    /**
     * A WebView permission request still waiting for an answer. onDestroy denies it so the page is
     * not left waiting.
     */
    @JvmField
    var pendingPermissionRequest: PermissionRequest? = null
    /**
     * The WebView's file-chooser callback. It is held until exactly one value (an array or null)
     * has been delivered, then cleared.
     */
    @JvmField
    var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Records which camera flow asked for the camera permission (FILE_CHOOSER_CAMERA, CHAT_CAMERA
     * or QR_SCAN), so the permission result can continue the right one.
     */
    @JvmField
    var fileChooserMode: ScanMode? = null
    @JvmField
    var webAppInterface: WebAppInterface? = null
    /**
     * Built in onCreate. applyRecoveredProxy and switchNode later overwrite its endpoint fields so
     * that intercepted requests follow the current route.
     */
    lateinit var interceptor: AppConfig
    /**
     * currentSession is the voice session that is recording or waiting for permission, and
     * pendingSession marks one with an open audio-permission request. generationCounter gives each
     * new SessionKey a fresh number.
     */
    @JvmField
    val sessionHolder = SessionHolder()
    /**
     * recorder, recordingFile and recordingStartMs are set together only after MediaRecorder.start
     * succeeds. stopVoiceRecording and cancelVoice reset all three together.
     */
    var recorder: MediaRecorder? = null
    var recordingFile: File? = null
    var recordingStartMs: Long = 0L
    /**
     * Endpoints from the intent extras. In ZalroNo mode applyRecoveredProxy may replace them after
     * a recovery.
     */
    var apiBaseUrl = ""
    var wsUrl = ""
    @JvmField
    var nodeId = ""
    /**
     * "zalrono" selects address-code routing through the local proxy. Any other value, "direct" by
     * default, skips proxy recovery completely.
     */
    var localProxyKind = "direct"
    var zalronoProxyUrl = ""
    /**
     * Null outside ZalroNo mode. applyRecoveredProxy replaces it with the config of a recovered
     * proxy.
     */
    var addressConfig: ZalroNoAddressCodeConfig? = null
    /**
     * The running recovery and the network event it belongs to. recoverProxy joins it only while
     * recoveryAt equals the requested event id.
     */
    var recoveryDeferred: Deferred<Boolean>? = null
    @JvmField
    var recoveryAt = 0L
    /**
     * The shared proxy restart and its event id. restartProxy reuses it only for the same event
     * while it is still active.
     */
    var restartDeferred: Deferred<ProxyStartResult>? = null
    var restartEventId = 0L
    /**
     * routeRecovering blocks a second main-frame recovery while one runs. lastRouteRecoveryAt is
     * the elapsedRealtime of the last start, used for the 10-second throttle.
     */
    var routeRecovering = false
    var lastRouteRecoveryAt = 0L
    var networkMonitor: NetworkMonitor? = null
    @JvmField
    var networkState: NetworkState? = null
    var wsJob: Job? = null
    /**
     * The current network event. Recovery work captures this id when it starts and drops its
     * result if the id has changed by the time it finishes.
     */
    var networkEventId: Long = NetworkMonitor.INITIAL_EVENT_ID
    var initialNetworkEventId: Long = NetworkMonitor.INITIAL_EVENT_ID
    var pendingNetworkEventId: Long? = null
    /**
     * onCreate sets this to the initial event id in ZalroNo mode.
     */
    var lastNetworkEventId: Long? = null
    var pendingFlag = false
    var destroyed = false
    var resumed = false
    var proxyLease: ZalronoWebViewProxyLease? = null
    var versionCommitTask: WebVersionCommitTask? = null
    val validationTracker: ValidationTracker by lazy { ValidationTracker(this) }
    /**
     * networkGeneration is only a read-only view of networkEventId, so generation checks and
     * network-event checks compare the same number.
     */
    @JvmField var pendingWebVersion: String? = null; var webViewReady = false; val networkGeneration: Long get() = networkEventId
    /**
     * lastCommittedGeneration stops scheduleRouteReload from planning a second commit in the same
     * network generation. webViewDestroyed keeps every later call off a destroyed WebView.
     */
    var lastCommittedGeneration: Long? = null; var observerRegistered = false; var initialLoadDone = false; var webViewDestroyed = false
    val lifecycleObserver = AppLifecycleObserver(this)
    val backPressCallback = BackPressCallback(this)
    @JvmField val webViewState = WebViewState(this)
    /** Page load state that MainWebViewClient keeps: a new navigationId on each page start. */
    @JvmField var navigationId = 0L
    /**
     * The navigationId whose load failed. Because hasPageError compares it with the current
     * navigationId, a new page start makes an old error no longer count.
     */
    @JvmField var errorNavigation: Long? = null
    @JvmField var appPageLoaded = false
    @JvmField var pageLoading = false
    @JvmField var skipVersionTracking = false
    @JvmField var renderCrashed = false
    @JvmField var restarting = false
    /** MainActivityRunnable's page retry: the URL waiting for it, the switches it checks and its attempts. */
    @JvmField var pendingUrl: String? = null
    @JvmField var reloadSuspended = false
    @JvmField var reloadEnabled = true
    /**
     * Exposed through retryTracker() so the page-retry helper can count its attempts.
     */
    private val reloadRetries = ReloadRetryTracker()
    fun retryTracker() = reloadRetries
    fun reloadUrl(view: WebView, url: String) = view.loadUrl(url)
    /**
     * For example, with errorNavigation 5 and navigationId 5 this is true. After the next page
     * start sets navigationId to 6, it is false without anything being cleared.
     */
    val hasPageError: Boolean get() = errorNavigation == navigationId
    /** Foreground and network state that AppLifecycleObserver and MainActivityCallback keep. */
    @JvmField var inBackground = false
    var suppressResume = false
    var needsReload = false
    @JvmField var networkLost = false
    var foregroundNetworkId: Long? = null
    var connectJob: Job? = null
    var heartbeatJob: Job? = null
    var monitorJob: Job? = null
    var keepScreenOn = false
    var checkInProgress = false
    /** Set while the page is in fullscreen: the top inset is then the cutout's alone. */
    @JvmField var immersive = false

    /**
     * The callback is cleared once answered, so a later chooser request cannot reuse it.
     * WebView expects every file chooser callback to receive exactly one value, null on cancel.
     */
    @JvmField
    val fileChooserLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), resultCallback(0))
    /**
     * Launchers are registered as property initializers because registerForActivityResult must be
     * called before the activity is started. Each result goes to MainActivityResultCallback, with
     * the kind number telling it which launcher it is handling.
     */
    @JvmField
    val webPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), resultCallback(6))
    /**
     * The capture URI is taken and cleared before use, so a repeated result cannot dispatch the
     * same photo twice. A cancelled or failed capture sends native-image-cancelled to the page.
     */
    val chatCameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = chatCameraUri
        chatCameraUri = null
        if (result.resultCode == Activity.RESULT_OK && uri != null) dispatchNativeImage(uri, "camera") else clearImageCallback()
    }
    /**
     * Camera permission result, shared by the file-chooser camera, the chat camera and QR
     * scanning. fileChooserMode tells them apart.
     */
    val cameraPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), resultCallback(4))
    /**
     * The RECORD_AUDIO result for a voice session that startVoiceRecording marked as
     * pendingSession.
     */
    val voicePermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), resultCallback(5))
    /** ScanQRActivity's qr_text goes to the page's window._NativeQRCallback. */
    @JvmField
    val qrScanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), resultCallback(1))
    /**
     * GetContent gives null when the user backs out, and the page then gets
     * native-image-cancelled.
     */
    val chatImagePickerLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) dispatchNativeImage(uri, "gallery") else clearImageCallback()
    }
    /**
     * Both the URI and the callback are cleared before answering. The chooser then receives a
     * one-element array on success, or null on cancel or when no URI was stored.
     */
    val fileChooserCameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = nativeImageUri
        nativeImageUri = null
        val callback = fileChooserCallback
        fileChooserCallback = null
        callback?.onReceiveValue(if (result.resultCode == Activity.RESULT_OK && uri != null) arrayOf(uri) else null)
    }

    /** MainActivityResultCallback handles the results of every contract, so it is typed for each here. */
    @Suppress("UNCHECKED_CAST")
    private fun <O> resultCallback(kind: Int) = MainActivityResultCallback(this, kind) as ActivityResultCallback<O>

    /**
     * Address codes take part in routing only in ZalroNo mode. Otherwise these return null.
     */
    private fun routeApiBaseUrl(): String? = addressConfig?.appAddressCode?.takeIf {
        localProxyKind == "zalrono" }
    private fun zalronoRouteUrl(): String? = addressConfig?.updateAddressCode?.takeIf {
        localProxyKind == "zalrono" }

    /**
     * Returns the user's locales in preference order as BCP 47 tags, with blank tags dropped. If
     * nothing is left, it falls back to the JVM default locale, so the list always has at least
     * one entry.
     */
    fun preferredLanguageTags(): List<String> {
        val locales = resources.configuration.locales
        val tags = (0 until locales.size()).mapNotNull { locales.get(it)?.toLanguageTag() }
            .filter { !it.isBlank() }
        return if (tags.isEmpty()) listOf(Locale.getDefault().toLanguageTag()) else tags
    }

    /**
     * Accepts a proxy restart result only if it succeeded, belongs to the current network event
     * and has a config, a listen address, an API URL and a WebSocket URL. If all three endpoints
     * are unchanged it returns true without touching the WebView. Otherwise it points the WebView
     * at the new listen address and then updates every native consumer.
     */
    private suspend fun applyRecoveredProxy(result: ProxyStartResult, eventId: Long): Boolean {
        if (!result.success || eventId != networkEventId) return false
        val config = result.config ?: return false
        val proxyUrl = result.listenAddress() ?: return false
        val newApiBaseUrl = (if (result.success) result.config?.apiBaseUrl else null) ?: return false
        val newWsUrl = (if (result.success) result.config?.webSocketUrl else null) ?: return false
        // An unchanged route counts as recovered, so callers such as notifyRouteReady still run
        // even though nothing is reconfigured.
        if (proxyUrl == zalronoProxyUrl && newApiBaseUrl == apiBaseUrl && newWsUrl == wsUrl) return true
        Log.w("ZalroNoProxyManager", "ZalroNo proxy endpoint changed after recovery: $zalronoProxyUrl -> $proxyUrl")
        // Suspends until configureForListenAddr calls one of the two callbacks passed here: the
        // first resumes with false, the second with true. If the coroutine is cancelled while it
        // waits, the new lease is cleared again.
        val configured = suspendCancellableCoroutine<Boolean> { continuation ->
            val lease = ZalronoWebViewProxy.configureForListenAddr(
                this@MainActivity,
                proxyUrl,
                { continuation.resume(false) },
                { continuation.resume(true) },
            )
            if (lease != null) {
                proxyLease = lease
                continuation.invokeOnCancellation { lease.clear(this@MainActivity) }
            }
        }
        // The network event is checked again because it may have changed while this was suspended.
        // A result that is stale by then is not stored.
        if (!configured || eventId != networkEventId) return false
        zalronoProxyUrl = proxyUrl
        addressConfig = config
        apiBaseUrl = newApiBaseUrl
        wsUrl = newWsUrl
        AppRouting.localProxyPort = parseLocalPort(proxyUrl)?.takeIf { it in 1 until 65536 }
        AppRouting.applyAddressCode(config.appAddressCode, config.appScheme)
        ApiClient.setBaseUrl("$proxyUrl/api/v1")
        interceptor.zalroNoAppAddressCode = config.appAddressCode
        interceptor.zalroNoScheme = config.appScheme
        interceptor.apiBaseUrl = apiBaseUrl
        interceptor.wsUrl = wsUrl
        interceptor.nodeId = nodeId
        return true
    }

    /**
     * Merges restarts per network event. Two calls during event 7 share one Deferred. A call made
     * after the id moves to 8 cancels event 7's restart and starts a new one tagged 8, and a
     * finished Deferred is also replaced.
     */
    private fun restartProxy(reason: ZalronoRecoveryReason): Deferred<ProxyStartResult> {
        val eventId = networkEventId
        var job = restartDeferred
        if (job == null || !job.isActive || restartEventId != eventId) {
            job?.cancel()
            job = lifecycleScope.async { (application as App).zalroNoProxyManager.restartProxy(reason = reason, networkEventId = eventId) }
            restartEventId = eventId
            restartDeferred = job
        }
        return job
    }

    /**
     * Only main-frame failures of app URIs in ZalroNo mode trigger recovery, and only one at a
     * time. The page reloads only if recovery was ready. routeRecovering is reset whatever the
     * outcome.
     */
    fun handleMainFrameError(view: WebView, request: WebResourceRequest) {
        if (localProxyKind == "zalrono" && !destroyed) {
            val url = request.url
            if (AppRouting.isAppUri(url) && request.isForMainFrame) {
                val now = SystemClock.elapsedRealtime()
                if (!routeRecovering) {
                    val last = lastRouteRecoveryAt
                    // Throttle main-frame recoveries to one every 10 seconds.
                    if (last <= 0L || now - last >= 10_000L) {
                        // Errors that arrive while a recovery runs, or within 10 seconds of the
                        // last start, are dropped, not queued. For example, with the last start at
                        // 50 000 ms, an error at 58 000 ms is ignored and one at 60 000 ms starts
                        // a new recovery.
                        routeRecovering = true
                        lastRouteRecoveryAt = now
                        recoverProxy(
                            ZalronoRecoveryReason.ROUTE_UNAVAILABLE,
                            onDone = { view.reload() },
                            onResult = { routeRecovering = false },
                        )
                    }
                }
            }
        }
    }

    /**
     * Builds the JPEG payload and sends it to the page as the detail of native-image-selected. The
     * JSON object text is placed straight into the script as an object literal. A missing payload
     * or any exception sends native-image-cancelled and shows a toast. The script is posted so it
     * runs on the WebView's thread.
     */
    fun dispatchNativeImage(uri: Uri, source: String) {
        try {
            Log.i("ChatImageBridge", "dispatchNativeImage: source=$source uri=$uri")
            val payload = buildImagePayload(uri, source)
            if (payload == null) {
                Log.w("ChatImageBridge", "dispatchNativeImage: payload is null")
                clearImageCallback()
                Toast.makeText(this, R.string.image_read_failed,
                    Toast.LENGTH_SHORT).show()
                return
            }
            Log.i("ChatImageBridge", "dispatchNativeImage: payload ready, length=${payload.length}")
            webView.post {
                webView.evaluateJavascript(
                    "window.dispatchEvent(new CustomEvent('native-image-selected',{detail:$payload}))",
                    null,
                )
            }
        } catch (error: Exception) {
            Log.e("ChatImageBridge", "dispatchNativeImage failed", error)
            clearImageCallback()
            Toast.makeText(this, R.string.image_processing_failed, Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * The id is trimmed and cut to 128 characters, so "  abc  " becomes "abc". A blank id sends
     * nothing. Only the last 8 characters are logged, and JSONObject.quote escapes the id as a
     * JavaScript string literal.
     */
    fun dispatchNetworkRecoveryResult(requestId: String, ready: Boolean) {
        val normalizedId = requestId.trim().take(128)
        if (normalizedId.isBlank()) return
        val suffix = normalizedId.takeLast(8)
        Log.i("ZalroNoProxyManager", "ZalroNo network recovery result: ready=$ready request=$suffix")
        val script = "window.dispatchEvent(new CustomEvent('native-network-recovery-result',{detail:{requestId:" +
            JSONObject.quote(normalizedId) + ",ready:" + ready + "}}))"
        webView.evaluateJavascript(script, null)
    }

    /**
     * A null sessionId matches any current session. The session is detached first, so a second
     * call returns at once. Every path deletes the file and sends exactly one native-voice-result.
     * Audio is sent only when the file holds 1 to 2 000 000 bytes and lasted at least 1 second.
     * For example, a 0.8 s take is discarded as too short. The duration is clamped to 0..60 000
     * ms.
     */
    fun stopVoiceRecording(sessionId: String?, recorderStopped: Boolean) {
        val session = sessionHolder.currentSession?.takeIf { sessionId == null || it.clientId == sessionId }
            ?.also { sessionHolder.currentSession = null }
            ?: return
        val activeRecorder = recorder
        val file = recordingFile
        val durationMs = (SystemClock.elapsedRealtime() - recordingStartMs).coerceIn(0L, 60_000L)
        recorder = null
        recordingFile = null
        recordingStartMs = 0L
        // No recorder means the session was still waiting for permission, so an empty result ends
        // it.
        if (activeRecorder == null) {
            file?.delete()
            sendVoiceResult(session.clientId, session.origin, "", 0L)
            return
        }
        // recorderStopped true skips stop() for a recorder that has already stopped. If stop()
        // throws, as MediaRecorder does when nothing was recorded, the take is treated as too
        // short.
        if (!recorderStopped) {
            try {
                activeRecorder.stop()
            } catch (error: Exception) {
                try {
                    file?.delete()
                    Toast.makeText(this, R.string.voice_recording_too_short, Toast.LENGTH_SHORT).show()
                    sendVoiceResult(session.clientId, session.origin, "", 0L)
                } finally {
                    releaseRecorder(activeRecorder)
                }
                return
            } catch (error: Throwable) {
                releaseRecorder(activeRecorder)
                throw error
            }
        }
        releaseRecorder(activeRecorder)
        if (file != null && file.exists()) {
            val length = file.length()
            if (length in 1L..2_000_000L) {
                if (durationMs < 1000L) {
                    file.delete()
                    Toast.makeText(this, R.string.voice_recording_too_short, Toast.LENGTH_SHORT).show()
                    sendVoiceResult(session.clientId, session.origin, "", 0L)
                    return
                }
                try {
                    val base64 = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
                    sendVoiceResult(session.clientId, session.origin, base64, durationMs)
                } catch (error: Exception) {
                    Toast.makeText(this, R.string.voice_save_failed, Toast.LENGTH_SHORT).show()
                    sendVoiceResult(session.clientId, session.origin, "", 0L)
                } finally {
                    file.delete()
                }
                return
            }
        }
        file?.delete()
        Toast.makeText(this, R.string.voice_save_failed, Toast.LENGTH_SHORT).show()
        sendVoiceResult(session.clientId, session.origin, "", 0L)
    }

    /**
     * Recording is allowed only while the WebView still shows exactly the session's origin URL and
     * that URL is an app URI. Navigating anywhere else, even within the app, makes this false.
     */
    fun canRecord(session: SessionKey): Boolean {
        if (::webView.isInitialized && !webViewDestroyed) {
            val url = webView.url
            val origin = session.origin
            if (url == origin && AppRouting.isAppUri(Uri.parse(origin))) return true
        }
        return false
    }

    /**
     * Tells the page that no image is coming, so its pending image request can end.
     */
    fun clearImageCallback() {
        webView.post {
            webView.evaluateJavascript("window.dispatchEvent(new Event('native-image-cancelled'))", null)
        }
    }

    /**
     * Without camera permission it records the flow in fileChooserMode and returns, because the
     * permission result continues it. If no capture file can be made, the chooser callback gets
     * null so the WebView is not left waiting.
     */
    fun launchCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) { fileChooserMode =
            ScanMode.FILE_CHOOSER_CAMERA; cameraPermissionLauncher.launch(Manifest.permission.CAMERA); return }
        val file = createImageFile()
        val intent = if (file == null) null else {
            // The authority must match the FileProvider declared for the app. The read and write
            // grants let the camera app write the photo to that URI.
            val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
            nativeImageUri = uri
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply { putExtra(MediaStore.EXTRA_OUTPUT, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION) } }
        if (intent == null) {
            fileChooserCallback?.onReceiveValue(null)
            fileChooserCallback = null
            Toast.makeText(this, R.string.camera_unavailable, Toast.LENGTH_SHORT).show()
            return
        }
        fileChooserCameraLauncher.launch(intent)
    }

    /**
     * The chat version of launchCamera. Failures end with native-image-cancelled instead of a
     * chooser callback, and the photo URI goes to chatCameraUri.
     */
    fun launchChatCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            fileChooserMode = ScanMode.CHAT_CAMERA; cameraPermissionLauncher.launch(Manifest.permission.CAMERA); return }
        val file = createImageFile()
        val intent = if (file == null) null else {
            val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
            chatCameraUri = uri
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION) } }
        if (intent == null) {
            clearImageCallback()
            Toast.makeText(this, R.string.camera_unavailable,
                Toast.LENGTH_SHORT).show()
            return
        }
        Log.i("ChatImageBridge", "launchNativeChatCamera: start camera intent")
        chatCameraLauncher.launch(intent)
    }

    /**
     * The payload always has base64 (empty on failure), mimeType "audio/mp4" and durationMs (0 on
     * failure), and has sessionId only when one was given. The posted block checks destroy state
     * and origin again because the page may have navigated, or the WebView been destroyed, before
     * it runs.
     */
    fun sendVoiceResult(sessionId: String?, origin: String, base64: String, durationMs: Long) { val payload = JSONObject().apply {
            put("base64", base64); put("mimeType", "audio/mp4"); put("durationMs", durationMs); sessionId?.let { put("sessionId", it) } }.toString()
        if (::webView.isInitialized && !webViewDestroyed) webView.post {
            if (!webViewDestroyed && webView.url == origin) {
                webView.evaluateJavascript(
                    "window.dispatchEvent(new CustomEvent('native-voice-result',{detail:$payload}))",
                    null,
                )
            }
        } }

    /**
     * In ZalroNo mode node switching is ignored and proxy recovery runs instead. Otherwise the
     * interceptor and the page both receive the new endpoints, with the API path appended for the
     * page.
     */
    fun switchNode(newApiBaseUrl: String, newWsUrl: String, newNodeId: String) {
        // In ZalroNo mode the call is logged and turned into a recoverProxy with the default
        // FOREGROUND reason, and the passed endpoints are ignored.
        if (localProxyKind == "zalrono") return Unit.also { Log.i("ZalroNoProxyManager", "Ignoring legacy node switch while ZalroNo address-code routing is active")
            recoverProxy() }
        interceptor.apiBaseUrl = newApiBaseUrl; interceptor.wsUrl = newWsUrl; interceptor.nodeId = newNodeId
        webView.evaluateJavascript("""window.dispatchEvent(new CustomEvent('native-node-switch',{detail:{
            apiBaseUrl:${JSONObject.quote("$newApiBaseUrl/api/v1")},
            wsUrl:${JSONObject.quote(newWsUrl)},
            nodeId:${JSONObject.quote(newNodeId)}
        }}))""".trimIndent(), null)
    }

    /**
     * Outside ZalroNo mode there is nothing to recover, so callers get success at once. onDone runs
     * only when recovery is ready and the network event is still current. onResult always runs
     * with the ready flag.
     */
    fun recoverProxy(
        reason: ZalronoRecoveryReason = ZalronoRecoveryReason.FOREGROUND,
        networkEventId: Long? = null,
        onDone: (() -> Unit)? = null,
        onResult: ((Boolean) -> Unit)? = null,
    ) {
        if (localProxyKind != "zalrono") {
            onDone?.invoke()
            onResult?.invoke(true)
            return
        }
        // With no explicit id the current network event is used. The id decides both whether a
        // running recovery can be joined and whether onDone may run.
        val eventId = networkEventId ?: this.networkEventId
        val existing = recoveryDeferred
        // Joins a recovery that is already running for the same event instead of restarting. A
        // waiter coroutine is launched only if there is a callback to call.
        if (existing != null && existing.isActive && recoveryAt == eventId) {
            if (onDone != null || onResult != null) lifecycleScope.launch {
                // ensureActive rethrows if the waiting coroutine itself was cancelled, for example
                // with lifecycleScope. A cancelled recovery Deferred only counts as not ready.
                val ready = try { existing.await() } catch (e: CancellationException) { ensureActive(); false }
                if (ready && eventId == this@MainActivity.networkEventId) onDone?.invoke()
                onResult?.invoke(ready)
            }
            return
        }
        // A recovery for an older event is cancelled before the new one starts; its waiters get
        // false.
        existing?.cancel()
        // The new recovery restarts the proxy (shared per event through restartProxy) and applies
        // the result under the captured event id, so its value is applyRecoveredProxy's boolean.
        val job = lifecycleScope.async {
            val result = restartProxy(reason).await()
            applyRecoveredProxy(result, eventId)
        }
        recoveryAt = eventId
        recoveryDeferred = job
        if (onDone != null || onResult != null) lifecycleScope.launch {
            val ready = try { job.await() } catch (e: CancellationException) { ensureActive(); false }
            if (ready && eventId == this@MainActivity.networkEventId) onDone?.invoke()
            onResult?.invoke(ready)
        }
    }

    /**
     * Handles three cases. "websocket" is ignored. "websocket_stalled" restarts the proxy
     * directly, outside the recoverProxy merging, and sends native-route-ready once the result
     * applies. Any other type goes through recoverProxy with the same notification on success.
     * Outside ZalroNo mode nothing happens.
     */
    fun onWebSocketStalled(type: String) {
        if (localProxyKind != "zalrono") return
        if (type == "websocket") return
        if (type == "websocket_stalled") {
            lifecycleScope.launch {
                val eventId = networkEventId
                val result = restartProxy(ZalronoRecoveryReason.ROUTE_UNAVAILABLE).await()
                if (applyRecoveredProxy(result, eventId)) notifyRouteReady()
            }
            return
        }
        recoverProxy(reason = ZalronoRecoveryReason.ROUTE_UNAVAILABLE, onDone = { notifyRouteReady() })
    }

    /**
     * Only the latest scheduled recovery is kept, because an earlier wsJob is cancelled. The page
     * is notified only when evaluateWebSocket is set and the result applied to the event current
     * at scheduling time.
     */
    fun scheduleNetworkRecovery(evaluateWebSocket: Boolean) { wsJob?.cancel()
        val eventId = networkEventId
        wsJob = lifecycleScope.launch {
            val result = restartProxy(ZalronoRecoveryReason.FOREGROUND).await()
            if (applyRecoveredProxy(result, eventId) && evaluateWebSocket) notifyRouteReady()
        }
    }

    /**
     * The tracker is created lazily on first access from this accessor or onPause.
     */
    fun validationTracker(): ValidationTracker = validationTracker

    /** A null error clears the current navigation's failure. */
    fun setError(error: String?) {
        // Marks the current navigation as failed. Because the failure is keyed by navigationId, it
        // stops counting once a new navigation starts.
        errorNavigation = if (error == null) null else navigationId
    }

    /** webViewReady follows the app page; a page is loading from its start until it finishes or fails. */
    fun updateNavigationState() {
        // For example, with appPageLoaded false and no error on the current navigation,
        // pageLoading is true. If that navigation failed, pageLoading is false.
        webViewReady = appPageLoaded
        pageLoading = !appPageLoaded && errorNavigation != navigationId
    }

    /**
     * A finished page stops counting as loading, and this may schedule a version commit for it.
     */
    fun onWebPageFinished(view: WebView, url: String?) {
        webViewReady = appPageLoaded
        pageLoading = false
        scheduleRouteReload(view, url)
    }

    /**
     * A network change: after NetworkChangeRecoveryCoroutine's pause the route is recovered for the
     * current network event, then the page reloads (resumeAfterRecovery). A failed recovery is
     * tried once more with retryOnRecovery, whose failure the page is told of.
     */
    fun reloadPage(retryOnRecovery: Boolean) {
        // The generation is captured now, so the coroutine can tell whether another network change
        // happened during its pause.
        val generation = networkGeneration
        lifecycleScope.launch { NetworkChangeRecoveryCoroutine(generation, this@MainActivity, retryOnRecovery).run() }
    }

    /**
     * Adapts callbacks that return a value to recoverProxy's Unit callbacks, for helper classes
     * that call the recovery with an explicit event id.
     */
    fun startRecovery(reason: ZalronoRecoveryReason, eventId: Long, onDone: () -> Any?, onResult: (Boolean) -> Any?) =
        recoverProxy(reason, eventId, { onDone() }, { ready -> onResult(ready) })

    /**
     * The following short methods expose private recovery, apply and notification steps to helper
     * classes.
     */
    fun startRecovery(reason: ZalronoRecoveryReason): Deferred<ProxyStartResult> = restartProxy(reason)

    suspend fun confirmForeground(result: ProxyStartResult, eventId: Long): Boolean = applyRecoveredProxy(result, eventId)

    fun dispatchForegroundResumed() = notifyRouteReady()

    fun applyResult(requestId: String, ready: Boolean) = dispatchNetworkRecoveryResult(requestId, ready)

    /** A voice recording still running is finished and sent; one waiting for permission is dropped. */
    fun saveSession(sessionId: String?) = stopVoiceRecording(sessionId, false)

    /**
     * Drops only the marker of an open permission request. currentSession stays as it is.
     */
    fun flushSession() {
        sessionHolder.pendingSession = null
    }

    /** The page's QR scan: ScanQRActivity after the camera permission (MainActivityResultCallback kind 4). */
    fun launchQrScan() {
        // Without camera permission, QR_SCAN tells the permission result to open the scanner
        // afterwards.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            fileChooserMode = ScanMode.QR_SCAN; cameraPermissionLauncher.launch(Manifest.permission.CAMERA); return }
        qrScanLauncher.launch(Intent(this, ScanQRActivity::class.java))
    }

    /**
     * Plans a WebVersionCommitTask 10 seconds after an app page finishes. It needs a resumed, live
     * activity, a ready WebView, an app URI, a local web/index.html and a pendingWebVersion, and
     * it skips a generation already committed. Any earlier planned task is cancelled first, so at
     * most one is pending. For example, with lastCommittedGeneration 3 and networkGeneration 3
     * nothing is planned, but after event 4 a task is.
     */
    fun scheduleRouteReload(view: WebView, url: String?) {
        cancelPendingReload()
        if (destroyed || !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) || !webViewReady) return
        val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return
        if (!AppRouting.isAppUri(uri)) return
        val committed = lastCommittedGeneration
        if (committed != null && committed == networkGeneration) return
        if (!File(filesDir, "web/index.html").isFile) return
        val version = pendingWebVersion ?: return
        versionCommitTask = WebVersionCommitTask(this, networkGeneration, version, view).also {
            view.postDelayed(it, 10_000L)
        }
    }

    /**
     * The session id must be null or 1 to 128 characters that are not all blank, and the page must
     * be an app URI. Otherwise the call is dropped without a result. While the activity is going
     * away, an empty result is sent instead.
     */
    fun startVoiceRecording(sessionId: String?) {
        if (!::webView.isInitialized || webViewDestroyed) return
        val originValue = webView.url ?: return
        if (sessionId != null && (sessionId.isBlank() || sessionId.length > 128)) return
        if (!AppRouting.isAppUri(Uri.parse(originValue))) return
        if (destroyed || isFinishing || isDestroyed) {
            sendVoiceResult(sessionId, originValue, "", 0L); return
        }
        // A repeated start for the session that is already recording is ignored and sends no
        // second result.
        if (sessionHolder.currentSession?.clientId == sessionId && sessionHolder.currentSession != null) return
        // A new SessionKey is created only when no session is recording or waiting for permission.
        // A busy holder answers this request with an empty result.
        val session = if (sessionHolder.currentSession ==
            null && sessionHolder.pendingSession == null && (sessionId == null || !sessionId.isBlank() &&
                sessionId.length <= 128)) { SessionKey(++sessionHolder.generationCounter, sessionId, originValue).also {
            sessionHolder.currentSession = it } } else null
        if (session == null) { sendVoiceResult(
            sessionId,
            originValue,
            "",
            0L
        )
            return }
        // With permission granted, recording starts at once. Otherwise the session is marked
        // pending and permission is requested. If launching the request throws, the mark is
        // removed and the session is cancelled.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
            startRecording(session) else if (sessionHolder
                .isCurrentSession(session) && sessionHolder.pendingSession == null) { sessionHolder.pendingSession =
                    session; try { voicePermissionLauncher.launch(Manifest.permission.RECORD_AUDIO) } catch (_: Exception) {
                sessionHolder.pendingSession = null; cancelVoice(session.clientId) } }
        else cancelVoice(session.clientId) }

    /**
     * Checks again that the session is still current, the page is still at its origin and the
     * activity is alive, since a permission result can arrive late. The file goes in
     * cacheDir/voice-records as AUD_<timestamp>_<random>.m4a.
     */
    fun startRecording(session: SessionKey) { if
            (!sessionHolder.isCurrentSession(session) || !canRecord(session) || destroyed) { cancelVoice(session.clientId);
            return }
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
            .format(Date())
        val directory = File(cacheDir, "voice-records").apply { mkdirs() }
        val file = runCatching { File.createTempFile("AUD_${timestamp}_", ".m4a", directory) }.getOrNull()
        if (file == null) {
            cancelVoice(session.clientId)
            Toast.makeText(this, R.string.voice_file_create_failed, Toast.LENGTH_SHORT).show()
            return
        }
        // MediaRecorder(Context) exists from API 31. Setters follow MediaRecorder's required
        // order: source, then output format, then encoder, with prepare before start. The three
        // recording fields are set only after start succeeds, so stop and cancel never see a
        // recorder that did not start. Any failure releases the recorder, deletes the file and
        // cancels the session.
        var localRecorder: MediaRecorder? = null
        try { localRecorder =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                MediaRecorder(this)
            else
                @Suppress("DEPRECATION") MediaRecorder()
            localRecorder
                .setAudioSource(MediaRecorder.AudioSource.MIC)
            localRecorder
                .setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            localRecorder
                .setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            localRecorder.setAudioEncodingBitRate(128_000); localRecorder.setAudioSamplingRate(44_100); localRecorder
                .setOutputFile(file.absolutePath); localRecorder.setMaxDuration(60_000)
            // The recorder stops itself once the maximum duration is reached; an error ends the
            // session with an empty result. Both are handled on the UI thread for this session only.
            localRecorder.setOnInfoListener(RecorderInfoListener(this, session))
            localRecorder.setOnErrorListener(RecorderErrorListener(this, session))
            localRecorder.prepare();
            localRecorder.start()
            recorder = localRecorder; recordingFile =
                file; recordingStartMs = SystemClock.elapsedRealtime() } catch (_: Exception) {
            localRecorder?.let { releaseRecorder(it) }; file.delete(); cancelVoice(session.clientId); Toast.makeText(
                this, R.string.voice_recording_start_failed,
                Toast.LENGTH_SHORT
            ).show() }
    }

    /**
     * Decodes the image into a software bitmap and scales it down so the longest side is at most
     * 1600 px. For example, 4000×3000 uses scale 0.4 and becomes 1600×1200, while 1000×800 stays
     * as is. It is then compressed to JPEG at quality 88 and returned as JSON with NO_WRAP Base64,
     * which has no line breaks. An undecodable image or empty JPEG output gives null.
     */
    fun buildImagePayload(uri: Uri, source: String): String? {
        val bitmap: Bitmap? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val imageSource = ImageDecoder.createSource(contentResolver, uri)
            ImageDecoder.decodeBitmap(imageSource) { decoder, _, _ ->
                decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
            }
        } else {
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        }
        if (bitmap == null) return null
        Log.i("ChatImageBridge",
            "buildNativeImagePayload: bitmap=${bitmap.width}x${bitmap.height} source=$source")
        val width = bitmap.width
        val height = bitmap.height
        val max = maxOf(width, height)
        // Downscale so the longest side is at most 1600 px.
        val scaled = if (max <= 1600) {
            bitmap
        } else {
            val scale = 1600f / max
            Bitmap.createScaledBitmap(
                bitmap,
                (width * scale).toInt().coerceAtLeast(1),
                (height * scale).toInt().coerceAtLeast(1),
                true,
            )
        }
        val stream = ByteArrayOutputStream()
        scaled.compress(Bitmap.CompressFormat.JPEG, 88, stream)
        // The source bitmap is recycled only when scaling made a separate copy.
        if (scaled != bitmap) bitmap.recycle()
        val bytes = stream.toByteArray()
        Log.i("ChatImageBridge", "buildNativeImagePayload: jpeg bytes=${bytes.size}")
        if (bytes.isEmpty()) return null
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val payload = JSONObject()
        payload.put("base64", Base64.encodeToString(bytes, Base64.NO_WRAP))
        payload.put("mimeType", "image/jpeg")
        payload.put("fileName", "IMG_$timestamp.jpg")
        payload.put("source", source)
        return payload.toString()
    }

    /**
     * A null id matches any current session, and with no matching session nothing happens. Errors
     * from stop() are ignored, the recorder is released, the file is deleted and the page gets an
     * empty native-voice-result.
     */
    fun cancelVoice(sessionId: String?) {
        val session = sessionHolder.currentSession?.takeIf { sessionId == null || it.clientId == sessionId }
            ?.also { sessionHolder.currentSession = null }
            ?: return
        val activeRecorder = recorder
        recorder = null
        if (activeRecorder != null) {
            runCatching { activeRecorder.stop() }
            releaseRecorder(activeRecorder)
        }
        recordingFile?.delete()
        recordingFile = null
        recordingStartMs = 0L
        sendVoiceResult(session.clientId, session.origin, "", 0L)
    }

    /**
     * Clears the field before removing the callback, so the pending commit task is dropped at most
     * once. The WebView check covers an onCreate that returned early.
     */
    fun cancelPendingReload() {
        val task = versionCommitTask ?: return
        versionCommitTask = null
        if (::webView.isInitialized) webView.removeCallbacks(task)
    }

    /**
     * createTempFile adds a random part, so two captures in the same second still get separate
     * files under cacheDir/captures. Null if the file cannot be created.
     */
    fun createImageFile(): File? {
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val directory = File(cacheDir, "captures")
        directory.mkdirs()
        return runCatching { File.createTempFile("IMG_${timestamp}_", ".jpg", directory) }.getOrNull()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The back callback is tied to this activity's lifecycle and is removed with it.
        onBackPressedDispatcher.addCallback(this, backPressCallback)
        // Draws behind transparent system bars and into short-edge cutouts. The page is told the
        // inset sizes instead of the window padding for them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isStatusBarContrastEnforced = false
            window.isNavigationBarContrastEnforced = false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val attributes = window.attributes
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = attributes
        }
        setContentView(R.layout.activity_main)
        // Missing extras fall back to empty endpoints, "direct" mode and the monitor's initial
        // event id.
        apiBaseUrl = intent.getStringExtra("game_api_url") ?: ""
        wsUrl = intent.getStringExtra("game_ws_url") ?: ""
        nodeId = intent.getStringExtra("game_node_id") ?: ""
        localProxyKind = intent.getStringExtra("local_proxy_kind") ?: "direct"
        networkEventId = intent.getLongExtra("network_event_id", NetworkMonitor.INITIAL_EVENT_ID)
        zalronoProxyUrl = intent.getStringExtra("zalrono_proxy_url") ?: ""
        addressConfig = if (localProxyKind != "zalrono") {
            null
        } else {
            // Blank schemes fall back to "http" and blank paths to "/health" and "/ws". An
            // exception while building the config is logged and leaves addressConfig null.
            val result = runCatching {
                val appAddressCode = intent.getStringExtra("zalrono_app_address_code") ?: ""
                val updateAddressCode = intent.getStringExtra("zalrono_update_address_code") ?: ""
                val appScheme = (intent.getStringExtra("zalrono_app_address_scheme") ?: "").ifBlank { "http" }
                val updateScheme = (intent.getStringExtra("zalrono_update_address_scheme") ?: "").ifBlank { "http" }
                val healthPath = (intent.getStringExtra("zalrono_app_health_path") ?: "").ifBlank { "/health" }
                val websocketPath = (intent.getStringExtra("zalrono_websocket_path") ?: "").ifBlank { "/ws" }
                ZalroNoAddressCodeConfig(appAddressCode, updateAddressCode, appScheme, updateScheme, healthPath, websocketPath)
            }
            result.exceptionOrNull()?.let {
                Log.e("ZalroNoProxyManager", "Invalid ZalroNo address-code config: ${it.message}")
            }
            result.getOrNull()
        }
        // ZalroNo mode cannot run without a valid address config, so the activity closes.
        if (localProxyKind == "zalrono" && addressConfig == null) {
            Toast.makeText(this, R.string.zalrono_address_code_invalid, Toast.LENGTH_LONG).show()
            finish()
            return
        }
        // In ZalroNo mode the starting network event is recorded as the last one seen.
        if (localProxyKind == "zalrono") {
            lastNetworkEventId = networkEventId
        }
        AppRouting.localProxyPort = parseLocalPort(zalronoProxyUrl.ifBlank { apiBaseUrl })?.takeIf { it in 1 until 65536 }
        val routeScheme = addressConfig?.appScheme?.takeIf { localProxyKind == "zalrono" }
        // Outside ZalroNo mode both arguments are null, which leaves routing without an address
        // code.
        AppRouting.applyAddressCode(routeApiBaseUrl(), routeScheme)

        // rootWindowInsets is null until the decor view is attached, so at this point the values
        // may be missing and the system dimension resources are used instead. The top and bottom
        // each take the larger of the bar and cutout insets.
        val rootInsets = window.decorView.rootWindowInsets?.let { WindowInsetsCompat.toWindowInsetsCompat(it) }
        val barInsets = rootInsets?.getInsets(WindowInsetsCompat.Type.systemBars())
        val cutoutInsets = rootInsets?.getInsets(WindowInsetsCompat.Type.displayCutout())
        val topInsetPx = maxOf(barInsets?.top ?: 0, cutoutInsets?.top ?: 0)
        val bottomInsetPx = maxOf(barInsets?.bottom ?: 0, cutoutInsets?.bottom ?: 0)
        // Fall back to the system dimensions when no insets are available yet.
        val statusBarHeight = if (topInsetPx <= 0) {
            val identifier = resources.getIdentifier("status_bar_height", "dimen", "android")
            // Pixels are converted to dp for the page. For example, 72 px at density 2.75 gives
            // about 26.2 dp.
            if (identifier <= 0) 0f else resources.getDimensionPixelSize(identifier) / resources.displayMetrics.density
        } else {
            topInsetPx / resources.displayMetrics.density
        }
        val navigationBarHeight = if (bottomInsetPx <= 0) {
            val identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (identifier > 0) resources.getDimensionPixelSize(identifier) / resources.displayMetrics.density else 0f
        } else {
            bottomInsetPx / resources.displayMetrics.density
        }
        // The full window size in pixels, not dp. From API 30 it comes from the current window
        // metrics, and before that from the display's real size.
        val width: Int
        val height: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = windowManager.currentWindowMetrics.bounds
            width = bounds.width()
            height = bounds.height()
        } else {
            val point = Point()
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getRealSize(point)
            width = point.x
            height = point.y
        }
        val density = resources.displayMetrics.density
        val assetResolver = WebAssetResolver(this)
        val language = preferredLanguageTags().firstOrNull() ?: ""
        val languages = preferredLanguageTags()
        // Only the download page URL of the stored update status is used here.
        val updatePrefs = getSharedPreferences("resource_update_status", MODE_PRIVATE)
        // Only the stored download page URL is read. After normalizing, a blank value falls back
        // to the built-in download page.
        val downloadPageUrl = updatePrefs.getString("download_page_url", "") ?: ""
        val normalizedDownloadUrl = UpdateLinks.normalize(downloadPageUrl)
        val downloadUrl = if (normalizedDownloadUrl.isBlank()) "https://downloads.example/download.html" else normalizedDownloadUrl
        // Arguments are positional, so their order must follow AppConfig's constructor. The
        // routing fields are empty strings outside ZalroNo mode.
        interceptor = AppConfig(
            assetResolver,
            apiBaseUrl,
            wsUrl,
            nodeId,
            localProxyKind,
            statusBarHeight,
            navigationBarHeight,
            width,
            height,
            density,
            routeApiBaseUrl() ?: "",
            routeScheme ?: "",
            language,
            languages,
            downloadUrl,
        )

        val view = findViewById<WebView>(R.id.webview)!!
        webView = view
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Cookies are accepted for the page, but third-party cookies are refused in this WebView.
        cookieManager.setAcceptThirdPartyCookies(view, false)
        val settings = view.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        @Suppress("DEPRECATION")
        settings.databaseEnabled = true
        // LOAD_NO_CACHE makes every load skip the HTTP cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        val debugEnv: Boolean = BuildConfig.IS_DEBUG_ENV
        // Mixed content is allowed only in a debug environment and blocked otherwise.
        settings.mixedContentMode = if (!debugEnv) WebSettings.MIXED_CONTENT_NEVER_ALLOW else WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        settings.allowFileAccess = false
        settings.allowContentAccess = true
        @Suppress("DEPRECATION")
        settings.allowFileAccessFromFileURLs = false
        @Suppress("DEPRECATION")
        settings.allowUniversalAccessFromFileURLs = false
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        // The system font scale becomes the text zoom, clamped to 100–200. For example, 1.3 gives
        // 130 and 0.85 rounds to 85, which is raised to 100.
        settings.textZoom = (100 * view.resources.configuration.fontScale).roundToInt().coerceIn(100, 200)
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.mediaPlaybackRequiresUserGesture = false
        // Appends the shell name and app version to the default user agent.
        settings.userAgentString = settings.userAgentString + " LorveVelClub/" + BuildConfig.VERSION_NAME
        webView.webChromeClient = ShellChromeClient(this)
        val lineSelector = (application as App).lineSelector
        // The bridge reads networkEventId through a lambda, so it always sees the current event.
        // Its recovery lambda reports readiness back to the page with the given request id.
        val bridge = WebAppInterface(
            this,
            webView,
            lineSelector,
            { networkEventId },
            { requestId: String ->
                recoverProxy(onResult = { ready -> dispatchNetworkRecoveryResult(requestId, ready) })
            },
        )
        webAppInterface = bridge
        // Exposed to page scripts as window.NativeBridge. onDestroy removes it before destroying
        // the WebView.
        webView.addJavascriptInterface(bridge, "NativeBridge")
        webView.webViewClient = MainWebViewClient(this)
        WebView.setWebContentsDebuggingEnabled(false)
        // Each insets change sends the safe area and keyboard sizes to the page; the insets are
        // passed on unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(webView, MainActivityResultCallback(this, 0))
        // Observes the whole process's foreground state, not just this activity.
        // observerRegistered lets onDestroy remove it exactly once.
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        observerRegistered = true

        val localUrl = localUrlFor(apiBaseUrl)
        val startUrl = if (localProxyKind == "zalrono") {
            addressConfig?.appUrl ?: ""
        } else {
            localUrl ?: if (debugEnv) "http://app.local/" else "https://app.local/"
        }
        if (localProxyKind == "zalrono") {
            // In ZalroNo mode the WebView is pointed at the local proxy before the entry URL loads.
            // If the WebView can't use the proxy, the activity closes (MainActivityCallback kind 0).
            proxyLease = ZalronoWebViewProxy.configureAndLoadAddressCodeUrl(webView, zalronoProxyUrl, startUrl, MainActivityCallback(this, 0))
        } else {
            // In direct mode any proxy override is cleared first, and the load happens in the
            // completion callback so it cannot run before the clear.
            ZalronoWebViewProxy.clear(this) { webView.loadUrl(startUrl) }
        }

        // Any earlier monitor is unregistered and the cached state reset before a fresh monitor is
        // created.
        networkMonitor?.unregister()
        networkState = null
        val monitor = NetworkMonitor(applicationContext)
        // Each state is published (a new networkEventId on a real change) and handled by
        // MainActivityCallback kind 3.
        monitor.stateLiveData.observe(this, Observer(MainActivityCallback(this, 3)))
        networkMonitor = monitor
    }

    /**
     * A planned version commit and its pending validation are dropped, and a running recording is
     * cancelled, which sends an empty result. Then the WebView is paused and cookies are flushed
     * to storage.
     */
    override fun onPause() {
        cancelPendingReload()
        pendingWebVersion?.let { validationTracker.clearPendingValidation(it) }
        if (recorder != null) cancelVoice(null); super.onPause()
        if (::webView.isInitialized && !webViewDestroyed) webView.onPause()
        CookieManager.getInstance().flush()
    }

    /**
     * The page hears native-app-resumed at once. native-route-ready, with the current
     * networkEventId, is posted to the decor view so it runs after onResume returns.
     */
    override fun onResume() {
        super.onResume()
        if (::webView.isInitialized && !webViewDestroyed) {
            webView.onResume()
            webView.evaluateJavascript("window.dispatchEvent(new Event('native-app-resumed'))",
                null)
        }
        window.decorView.post { notifyRouteReady() }
    }
    private fun notifyRouteReady() = webView.evaluateJavascript(
        "window.dispatchEvent(new CustomEvent('native-route-ready',{detail:{networkEventId:$networkEventId}}))",
        null,
    )
    /**
     * Each step is wrapped on its own, so release still runs when reset throws.
     */
    private fun releaseRecorder(mediaRecorder: MediaRecorder) { runCatching { mediaRecorder.reset() }; runCatching { mediaRecorder.release() } }

    override fun onDestroy() {
        // Set first so coroutines and callbacks that check destroyed stop before the rest of the
        // teardown.
        destroyed = true
        // Voice is cancelled while the WebView is still alive. The posted result then checks
        // webViewDestroyed before it runs.
        cancelVoice(null); cancelPendingReload();
        pendingPermissionRequest?.deny(); pendingPermissionRequest = null; if (observerRegistered) {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver); observerRegistered = false }
        // Cancelling the recovery Deferreds makes any waiters see a cancellation, which
        // recoverProxy turns into not ready.
        wsJob?.cancel()
        wsJob = null
        recoveryDeferred?.cancel();
        recoveryDeferred = null
        restartDeferred?.cancel()
        restartDeferred = null
        networkMonitor?.unregister();
        networkMonitor = null
        webAppInterface?.cleanup();
        webAppInterface = null
        if (::webView.isInitialized && !webViewDestroyed) {
            webView.removeJavascriptInterface("NativeBridge")
            webView.destroy()
            webViewDestroyed = true
        }
        // The proxy lease is cleared after the WebView has been destroyed.
        proxyLease?.clear(this)
        proxyLease = null
        // Shut down the tunnel owned by the application.
        val tunnelManager = (application as App).tunnelManager
        if (tunnelManager != null) {
            // The state is set to DISCONNECTED and announced first. Then the multiplexer's
            // listener is detached, its read job cancelled and all its streams closed with an
            // IOException.
            tunnelManager.state = TunnelState.DISCONNECTED
            tunnelManager.notifyStateChanged()
            val mux = tunnelManager.mux
            mux.listener = null
            mux.readJob?.cancel()
            mux.closeAll(IOException("Multiplexer stopped"))
            // The local proxy server stops accepting, its scope is cancelled and its socket
            // closed, and the field is nulled even if closing fails.
            val proxyServer = tunnelManager.localProxyServer
            if (proxyServer != null) {
                proxyServer.acceptJob?.cancel()
                proxyServer.scope.cancel()
                try {
                    proxyServer.serverSocket?.close()
                } catch (e: Exception) {
                    // Closing the server socket is best effort.
                }
                proxyServer.serverSocket = null
            }
            // Finally the tunnel's client connection is closed and the tunnel scope cancelled.
            tunnelManager.connection?.let { it.client.close() }
            tunnelManager.scope.cancel()
            Log.i("TunnelManager", "TunnelManager shut down")
        }
        super.onDestroy()
    }
}
