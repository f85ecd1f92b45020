/*
 * Bridges a WebView page to native code. Most @JavascriptInterface methods run off the main thread
 * and return at once, handing their work to mainHandler. The companion holds @JvmStatic actions
 * that take the bridge as their first argument. Page WebSockets live in a HashMap that is read and
 * written only under the instance lock. Listener callbacks and posted events compare their
 * openToken and WebSocket against the current entry by identity. The intent methods block the
 * calling thread on a latch until the main thread answers. Node recovery shares one job among all
 * the callers that wait on it.
 */
package com.lorvevel.club.webview

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Toast
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import app.bridge.AuthSessionStore
import app.bridge.BridgeRunnable
import app.bridge.SecurityStatusTask
import app.bridge.WebAppStringTask
import app.bridge.WebAppTask
import app.bridge.WebSocketEventTask
import app.bridge.ZalroNoWebSocketListener
import app.bridge.ZalroNoWebSocketOpener
import app.bridge.selectGameNode
import kotlin.jvm.internal.Ref
import app.network.GraphicsCompat
import app.network2.NodeSelector
import app.splash.DialogUpdateRunnable
import app.tunnel.TunnelLog
import com.lorvevel.club.App
import com.lorvevel.club.MainActivity
import com.lorvevel.club.ui.SplashActivity
import com.zalrono.sdk.ZalronoReadinessChannel
import com.zalrono.sdk.ZalronoRecoveryReason
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import org.json.JSONObject
import java.net.URI
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The page's NativeBridge. Each call is posted to the main thread as one of the bridge's tasks,
 * whose work is done by MainActivity. The page's WebSockets (ZalroNo address code, or the tunnel's
 * loopback port) are kept by socket id, each with the token of its latest wsOpen, so that a
 * replaced or closed socket reports nothing more.
 */
class WebAppInterface(
    @JvmField val activity: MainActivity,
    @JvmField val webView: WebView,
    private val lineSelector: NodeSelector,
    private val networkEventId: () -> Long,
    private val requestZalroNoRecovery: (String) -> Unit,
) {
    /**
     * JavascriptInterface methods run on a WebView thread, so anything that touches views, the
     * activity or the recovery fields is posted here.
     */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Added to by recoverNode on the main thread and emptied by cleanup; each caller waiting on
     * the running job is kept here.
     */
    @JvmField val nonCloudRecoveryCallbacks: MutableList<(Boolean) -> Unit> = mutableListOf()
    /**
     * recoverNode starts a node selection only while this is null.
     */
    @JvmField var nonCloudRecoveryJob: Job? = null
    /**
     * One client serves every direct page socket; the 20 s ping lets OkHttp fail a socket whose
     * peer stops answering.
     */
    @JvmField val zalroNoWebSocketClient = OkHttpClient.Builder().pingInterval(20, TimeUnit.SECONDS).build()

    /**
     * openToken identifies one wsOpen call; webSocket stays null until installZalroNoWebSocket
     * sets it.
     */
    private class PageSocket(val openToken: Any, var webSocket: WebSocket? = null)
    private val sockets = HashMap<Int, PageSocket>()
    /**
     * Built on first use, so pages that never touch the session don't create the store.
     */
    private val authSessionStore by lazy { AuthSessionStore(activity) }
    /**
     * Written on the bridge thread in setOrientation and read on the main thread by
     * setOrientationAction, hence volatile.
     */
    @Volatile private var requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    /**
     * An empty protocols string adds no Sec-WebSocket-Protocol header on the direct path, because
     * of the isNotBlank test.
     */
    @JavascriptInterface
    fun wsOpen(socketId: Int, url: String) = wsOpenWithProtocols(socketId, url, "")

    /** ZalroNo mode goes through the loopback proxy once the SDK's WebSocket route is ready; else the URL is opened as is. */
    @JavascriptInterface
    fun wsOpenWithProtocols(socketId: Int, url: String, protocols: String) {
        // A fresh object compared only by identity, so two opens of the same socket id never match
        // each other.
        val token = Any()
        // put returns the replaced entry, and its socket is cancelled after the lock is released.
        // That socket's listener then no longer owns the id.
        synchronized(this) { sockets.put(socketId, PageSocket(token)) }?.webSocket?.cancel()
        // A malformed URL throws URISyntaxException, which becomes null here.
        val uri = runCatching { URI(url) }.getOrNull()
        // For example "notaurl" has no authority. The event is posted only if this call removed
        // its own entry, so a newer wsOpen for the same id is left alone.
        if (uri?.rawAuthority == null) {
            if (removeZalroNoWebSocketOpenToken(socketId, token)) mainHandler.post(WebSocketEventTask(this, socketId, 1))
            return
        }
        if (activity.localProxyKind == "zalrono") {
            val path = uri.rawPath.ifEmpty { "/" } + (uri.rawQuery?.let { "?$it" } ?: "")
            // The trailing slash is trimmed; the origin is "" when there is no address config.
            val origin = activity.addressConfig?.appBaseUrl?.trimEnd('/') ?: ""
            val opener = ZalroNoWebSocketOpener(this, socketId, token, activity, path, uri.rawAuthority, origin, protocols)
            // lifecycleScope cancels this when the activity is destroyed.
            activity.lifecycleScope.launch {
                // An exception from restartProxy counts as not ready.
                val ready = runCatching {
                    (activity.application as App).zalroNoProxyManager.restartProxy(
                        reason = ZalronoRecoveryReason.CONNECTION_ATTEMPT,
                        channel = ZalronoReadinessChannel.WEBSOCKET,
                        networkEventId = networkEventId(),
                    ).started
                }.getOrDefault(false)
                // The opener runs with the outcome in both cases, so a false result still reaches
                // it.
                opener.invoke(ready)
            }
            return
        }
        val request = Request.Builder().url(url)
        // Protocols are trimmed and sent as one header value, e.g. " chat, v2 " becomes "chat,
        // v2".
        if (protocols.isNotBlank()) request.header("Sec-WebSocket-Protocol", protocols.trim())
        // The socket is installed before its listener can see it.
        synchronized(this) {
            // newWebSocket connects asynchronously. ownsZalroNoWebSocket and
            // removeZalroNoWebSocketOwner also lock this, so a listener calling them waits until
            // the install below has finished.
            val webSocket = zalroNoWebSocketClient.newWebSocket(request.build(), ZalroNoWebSocketListener(this, socketId, token, activity))
            // The install fails when a newer wsOpen, wsClose error or cleanup replaced or removed
            // the entry after the put above; the new socket is then cancelled.
            if (!installZalroNoWebSocket(socketId, token, webSocket)) webSocket.cancel()
        }
    }

    @JavascriptInterface
    fun wsSend(socketId: Int, text: String) {
        // The socket is read under the lock but used outside it. It is null while a ZalroNo open
        // is still pending, and send returns false once the socket is closing or its queue is
        // full.
        val webSocket = synchronized(this) { sockets[socketId]?.webSocket }
        if (webSocket == null || !webSocket.send(text)) mainHandler.post(WebSocketEventTask(this, socketId, 2))
    }

    /** The page hears onClose when the close handshake ends (the listener's onClosed). */
    @JavascriptInterface
    fun wsClose(socketId: Int, code: Int, reason: String) {
        // OkHttp rejects invalid close codes by throwing, and returns false when a close is
        // already under way; both cases post the event below.
        val webSocket = synchronized(this) { sockets[socketId]?.webSocket }
        if (webSocket == null || !runCatching { webSocket.close(code, reason) }.getOrDefault(false)) {
            mainHandler.post(WebSocketEventTask(this, socketId, 0))
        }
    }

    /**
     * False for an unknown id, since null is never the same object as a token.
     */
    @Synchronized
    fun ownsZalroNoWebSocketOpenToken(socketId: Int, openToken: Any): Boolean = sockets[socketId]?.openToken === openToken

    /** True only for the caller that removes the token. */
    @Synchronized
    fun removeZalroNoWebSocketOpenToken(socketId: Int, openToken: Any): Boolean =
        ownsZalroNoWebSocketOpenToken(socketId, openToken).also { if (it) sockets.remove(socketId) }

    /** False when the token is stale. */
    @Synchronized
    fun installZalroNoWebSocket(socketId: Int, openToken: Any, webSocket: WebSocket): Boolean {
        // The null-socket test lets each entry be installed once; a second install under the same
        // token returns false.
        val entry = sockets[socketId]?.takeIf { it.openToken === openToken && it.webSocket == null } ?: return false
        entry.webSocket = webSocket
        return true
    }

    /**
     * Both the token and the exact socket must match, so callbacks from a cancelled predecessor
     * are ignored.
     */
    @Synchronized
    fun ownsZalroNoWebSocket(socketId: Int, openToken: Any, webSocket: WebSocket): Boolean =
        sockets[socketId]?.let { it.openToken === openToken && it.webSocket === webSocket } == true

    /**
     * Removes only when the calling listener's socket still owns the id.
     */
    @Synchronized
    fun removeZalroNoWebSocketOwner(socketId: Int, openToken: Any, webSocket: WebSocket): Boolean =
        ownsZalroNoWebSocket(socketId, openToken, webSocket).also { if (it) sockets.remove(socketId) }

    /** Sent unless a newer wsOpen took the socket id meanwhile. */
    private fun postIfCurrent(socketId: Int, openToken: Any, script: () -> Unit) = mainHandler.post {
        // Checked when the task runs on the main thread, not when it was posted. A removed entry
        // (null) still lets the script run; only a different token suppresses it.
        val current = synchronized(this) { sockets[socketId]?.openToken }
        if (current == null || current === openToken) script()
    }

    fun postZalroNoWebSocketErrorAndClose(socketId: Int, openToken: Any) =
        postIfCurrent(socketId, openToken) { dispatchWsErrorAndClose(this, socketId) }

    /**
     * JSONObject.quote turns the reason into a quoted JS string, e.g. bye "x" becomes "bye \"x\"".
     */
    fun postZalroNoWebSocketClose(socketId: Int, openToken: Any, code: Int, reason: String) = postIfCurrent(socketId, openToken) {
        webView.evaluateJavascript("window._NativeWS.onClose($socketId,$code,${JSONObject.quote(reason)})", null)
    }

    /** The cookies the WebView holds for the ZalroNo app origin. */
    fun zalroNoAddressCodeCookieHeader(activity: MainActivity): String? =
        activity.addressConfig?.appBaseUrl?.let { CookieManager.getInstance().getCookie(it) }

    fun cleanup() {
        // Sockets are collected and the map cleared under the lock, then cancelled outside it. A
        // pending ZalroNo open finds no entry and its later install fails.
        val open = synchronized(this) { sockets.values.mapNotNull { it.webSocket }.also { sockets.clear() } }
        open.forEach { it.cancel() }
        // Waiting callbacks are dropped without being called.
        nonCloudRecoveryJob?.cancel()
        nonCloudRecoveryJob = null
        nonCloudRecoveryCallbacks.clear()
    }

    /** Picks the best node and switches to it (NodeSwitchCoroutine); callback hears whether a node was found. Main thread. */
    private fun recoverNode(source: String, callback: ((Boolean) -> Unit)?) {
        // The callback is added even while a job runs, so later callers share that job's outcome.
        callback?.let(nonCloudRecoveryCallbacks::add)
        if (nonCloudRecoveryJob == null) {
            nonCloudRecoveryJob = activity.lifecycleScope.launch { selectGameNode(this@WebAppInterface, source, activity) }
        }
    }

    /** Answered by the event native-network-recovery-result {requestId, ready}. */
    @JavascriptInterface
    fun requestNetworkRecovery(requestId: String) {
        // Posting keeps recoverNode on the main thread, since it reads and writes the job and list
        // without a lock.
        mainHandler.post {
            if (activity.localProxyKind == "zalrono") {
                requestZalroNoRecovery(requestId)
            } else {
                recoverNode("recovery") { ready -> activity.dispatchNetworkRecoveryResult(requestId, ready) }
            }
        }
    }

    @JavascriptInterface
    fun setOrientation(orientation: String) {
        // Any other string resets to unspecified. The value is stored first and applied later on
        // the main thread.
        requestedOrientation = when (orientation) {
            "landscape" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            "portrait" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        mainHandler.post(WebAppTask(this, 0))
    }

    /**
     * Each of these returns to the page at once; the posted task does the work, and nothing is
     * reported through the return value.
     */
    @JavascriptInterface fun cancelVoiceRecording() { mainHandler.post(WebAppTask(this, 1)) }
    @JavascriptInterface fun stopVoiceRecording() { mainHandler.post(WebAppTask(this, 2)) }
    @JavascriptInterface fun pickImageFromGallery() { mainHandler.post(WebAppTask(this, 3)) }
    @JavascriptInterface fun startVoiceRecording() { mainHandler.post(WebAppTask(this, 4)) }
    @JavascriptInterface fun takePhoto() { mainHandler.post(WebAppTask(this, 5)) }
    @JavascriptInterface fun enterFullscreen() { mainHandler.post(WebAppTask(this, 6)) }
    @JavascriptInterface fun exitFullscreen() { mainHandler.post(WebAppTask(this, 7)) }
    @JavascriptInterface fun checkForUpdate() { mainHandler.post(WebAppTask(this, 8)) }
    @JavascriptInterface fun scanQRCode() { mainHandler.post(WebAppTask(this, 9)) }

    /**
     * WebAppStringTask takes (kind, bridge, value), an order unlike WebAppTask's.
     */
    @JavascriptInterface fun startVoiceRecordingSession(sessionId: String) { mainHandler.post(WebAppStringTask(0, this, sessionId)) }
    @JavascriptInterface fun switchNode(source: String) { mainHandler.post(WebAppStringTask(1, this, source)) }
    @JavascriptInterface fun reportNetworkError(type: String) { mainHandler.post(WebAppStringTask(2, this, type)) }
    @JavascriptInterface fun cancelVoiceRecordingSession(sessionId: String) { mainHandler.post(WebAppStringTask(3, this, sessionId)) }
    @JavascriptInterface fun stopVoiceRecordingSession(sessionId: String) { mainHandler.post(WebAppStringTask(4, this, sessionId)) }
    @JavascriptInterface fun showNativeToast(message: String) { mainHandler.post(WebAppStringTask(5, this, message)) }

    /**
     * The same duration fills both duration arguments.
     */
    @JavascriptInterface
    fun vibrate(durationMs: Long) { mainHandler.post(DialogUpdateRunnable(durationMs, this, durationMs)) }

    /**
     * These run on the bridge thread rather than being posted; the cast throws ClassCastException
     * if invoke returns something other than a String.
     */
    @JavascriptInterface fun getDevicePublicKey(): String = SecurityStatusTask.DEVICE_PUBLIC_KEY.invoke() as String
    @JavascriptInterface fun getKeyAttestation(): String = SecurityStatusTask.KEY_ATTESTATION.invoke() as String
    @JavascriptInterface fun getSecurityDeviceState(): String = SecurityStatusTask.DEVICE_STATE.invoke() as String

    /** False when the session is refused (see AuthSessionStore.normalizeAuthSession) or can't be stored. */
    @JavascriptInterface
    fun saveAuthSession(sessionJson: String): Boolean = runCatching { authSessionStore.writeSession(sessionJson) }.isSuccess

    @JavascriptInterface
    fun readAuthSession(): String? = authSessionStore.readSession()

    @JavascriptInterface
    fun clearAuthSession() = authSessionStore.atomicFile.delete()

    /** Whether an app can take the intent:// or other URI; the main thread answers within 3 s. */
    @JavascriptInterface
    fun canLaunchIntent(uri: String): Boolean = onMainThread(uri, 0)

    /**
     * True only when startActivity did not throw within the wait.
     */
    @JavascriptInterface
    fun launchIntent(uri: String): Boolean = onMainThread(uri, 1)

    /**
     * Blocks the bridge thread. result starts false, so an unparsable URI or a main thread slower
     * than 3 s yields false.
     */
    private fun onMainThread(uri: String, kind: Int): Boolean {
        // URI_INTENT_SCHEME parses "intent:" URIs; any other URI becomes a VIEW intent with that
        // data.
        val intent = runCatching { Intent.parseUri(uri, Intent.URI_INTENT_SCHEME) }.getOrNull() ?: return false
        val result = Ref.BooleanRef()
        val latch = CountDownLatch(1)
        mainHandler.post(BridgeRunnable(this, intent, result, latch, kind))
        // The timeout's boolean is ignored; result.element alone decides the answer.
        latch.await(3, TimeUnit.SECONDS)
        return result.element
    }

    companion object {
        @JvmStatic
        fun setOrientationAction(bridge: WebAppInterface) {
            // Setting the activity's requestedOrientation makes the system rotate to match.
            bridge.activity.requestedOrientation = bridge.requestedOrientation
        }

        @JvmStatic fun cancelVoiceRecordingAction(bridge: WebAppInterface) = bridge.activity.cancelVoice(null)
        @JvmStatic fun stopVoiceRecordingAction(bridge: WebAppInterface) = bridge.activity.stopVoiceRecording(null, false)
        @JvmStatic fun pickImageFromGalleryAction(bridge: WebAppInterface) = bridge.activity.chatImagePickerLauncher.launch("image/*")
        @JvmStatic fun startVoiceRecordingAction(bridge: WebAppInterface) = bridge.activity.startVoiceRecording(null)
        @JvmStatic fun takePhotoAction(bridge: WebAppInterface) = bridge.activity.launchChatCamera()

        /**
         * A new controller is made on each call; it wraps the current window.
         */
        private fun systemBars(bridge: WebAppInterface) =
            WindowInsetsControllerCompat(bridge.activity.window, bridge.activity.window.decorView)

        @JvmStatic
        fun runEnterFullscreen(bridge: WebAppInterface) = systemBars(bridge).run {
            // immersive is set before the bars are hidden.
            bridge.activity.immersive = true
            // Swiping shows the bars briefly, and they hide again on their own.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }

        @JvmStatic
        fun runExitFullscreen(bridge: WebAppInterface) {
            bridge.activity.immersive = false
            systemBars(bridge).show(WindowInsetsCompat.Type.systemBars())
        }

        /** The splash screen runs the shell and web package checks, then opens this screen again. */
        @JvmStatic
        fun checkForUpdateAction(bridge: WebAppInterface) {
            // CLEAR_TOP finishes any activities above an existing SplashActivity in the task; this
            // activity then finishes itself.
            bridge.activity.startActivity(Intent(bridge.activity, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            bridge.activity.finish()
        }

        @JvmStatic fun scanQRCodeAction(bridge: WebAppInterface) = bridge.activity.launchQrScan()

        @JvmStatic fun startVoiceRecordingSessionAction(bridge: WebAppInterface, sessionId: String) = bridge.activity.startVoiceRecording(sessionId)
        /**
         * No callback, so a switch only starts or joins the recovery job.
         */
        @JvmStatic fun switchNodeAction(bridge: WebAppInterface, source: String) = bridge.recoverNode(source, null)

        /** ZalroNo mode recovers the proxy route; else another node is picked. */
        @JvmStatic
        fun reportNetworkErrorAction(bridge: WebAppInterface, type: String) =
            if (bridge.activity.localProxyKind == "zalrono") bridge.activity.onWebSocketStalled(type) else bridge.recoverNode(type, null)

        @JvmStatic fun cancelVoiceRecordingSessionAction(bridge: WebAppInterface, sessionId: String) = bridge.activity.cancelVoice(sessionId)
        @JvmStatic fun stopVoiceRecordingSessionAction(bridge: WebAppInterface, sessionId: String) = bridge.activity.stopVoiceRecording(sessionId, false)
        /**
         * Posted because a Toast is shown from the main thread.
         */
        @JvmStatic fun showNativeToastAction(bridge: WebAppInterface, message: String) = Toast.makeText(bridge.activity, message, Toast.LENGTH_SHORT).show()

        /** durationMs for VibrationEffect (API 26 and up), legacyDurationMs for the older call. */
        @JvmStatic
        fun vibrateAction(durationMs: Long, bridge: WebAppInterface, legacyDurationMs: Long) {
            // No vibrator service means nothing happens.
            val vibrator = bridge.activity.getSystemService(Vibrator::class.java) ?: return
            // VibrationEffect exists from API 26; older devices use the deprecated millisecond
            // call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(GraphicsCompat.createOneShot(durationMs)) else @Suppress("DEPRECATION") vibrator.vibrate(legacyDurationMs)
        }

        /** Tells the page that the route of network event [eventId] is ready. */
        @JvmStatic
        fun updateStatusChangedAction(bridge: WebAppInterface, eventId: Long) = bridge.webView.evaluateJavascript(
            "window.dispatchEvent(new CustomEvent('native-route-ready',{detail:{networkEventId:$eventId}}))", null)

        @JvmStatic
        fun dispatchWsErrorAndClose(bridge: WebAppInterface, socketId: Int) {
            bridge.webView.evaluateJavascript("window._NativeWS.onError($socketId)", null)
            // 1006 is the WebSocket code for abnormal closure, used because no close frame
            // arrived.
            bridge.webView.evaluateJavascript("window._NativeWS.onClose($socketId,1006,'')", null)
        }

        /** A URL the bridge can't open. */
        @JvmStatic
        fun notifyNativeWsFailure(bridge: WebAppInterface, socketId: Int) {
            // Logged before the page hears the error and close.
            TunnelLog.log("WsBridge", "wsOpen($socketId): invalid URL")
            dispatchWsErrorAndClose(bridge, socketId)
        }

        /** A close the socket refused (no socket, or a code WebSocket doesn't allow): the page's socket ends as failed. */
        @JvmStatic
        fun dispatchWsCloseError(bridge: WebAppInterface, socketId: Int) {
            // Removes the entry whatever its token and cancels its socket, so later listener
            // callbacks fail their ownership checks.
            synchronized(bridge) { bridge.sockets.remove(socketId) }?.webSocket?.cancel()
            bridge.webView.evaluateJavascript("window._NativeWS.onClose($socketId,1006,'')", null)
        }

        @JvmStatic
        fun queryIntent(bridge: WebAppInterface, intent: Intent, result: Ref.BooleanRef, latch: CountDownLatch) {
            // resolveActivity returns null when no installed activity accepts the intent.
            result.element = intent.resolveActivity(bridge.activity.packageManager) != null
            latch.countDown()
        }

        @JvmStatic
        fun launchIntent(bridge: WebAppInterface, intent: Intent, result: Ref.BooleanRef, latch: CountDownLatch) {
            // startActivity throws, for example ActivityNotFoundException, when nothing handles
            // the intent; that reads as false.
            result.element = runCatching { bridge.activity.startActivity(intent) }.isSuccess
            // countDown comes after the write, so the waiting thread sees the result.
            latch.countDown()
        }
    }
}
