package com.zalrono.sdk

import android.content.Context
import android.util.Log
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.webkit.ProxyConfig
import androidx.webkit.ProxyController
import androidx.webkit.WebViewFeature
import java.net.URI
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong

object ZalronoWebViewProxy {
    private const val TAG = "ZalronoWebViewProxy"
    /**
     * A letter followed by up to 63 letters, digits, underscores or hyphens, so 1 to 64
     * characters: "shop_1" matches, "1shop" does not.
     */
    private val addressCodePattern = Regex("^[A-Za-z][A-Za-z0-9_-]{0,63}$")
    /**
     * Starts at 1, so no issued token ever equals 0, the value that means no active lease.
     */
    private val nextLeaseToken = AtomicLong(1L)
    private val leaseLock = Any()

    /**
     * Always written under leaseLock; the code reads it under the same lock.
     */
    @Volatile
    private var activeLeaseToken = 0L

    @JvmStatic
    fun configureAndLoadAddressCodeUrl(
        webView: WebView,
        proxy: ZalronoSdkProxy,
        addressCodeUrl: String,
        onUnavailable: (String) -> Unit = {},
    ): ZalronoWebViewProxyLease? = configureAndLoadAddressCodeUrl(
        webView = webView,
        listenAddr = proxy.listenAddr,
        addressCodeUrl = addressCodeUrl,
        onUnavailable = onUnavailable,
    )

    /**
     * The URL is checked before configureForListenAddr runs, so an invalid URL never changes the
     * proxy override.
     */
    @JvmStatic
    fun configureAndLoadAddressCodeUrl(
        webView: WebView,
        listenAddr: String,
        addressCodeUrl: String,
        onUnavailable: (String) -> Unit = {},
    ): ZalronoWebViewProxyLease? {
        val invalidReason = validateAddressCodeUrl(addressCodeUrl)
        if (invalidReason != null) {
            val message = invalidReason
            Log.w(TAG, message)
            onUnavailable(message)
            return null
        }

        // The load waits in onReady, so the page is not requested before the override is applied.
        return configureForListenAddr(
            context = webView.context,
            listenAddr = listenAddr,
            onUnavailable = onUnavailable,
            onReady = { webView.loadUrl(addressCodeUrl) },
        )
    }

    @JvmStatic
    fun configureForListenAddr(
        context: Context,
        listenAddr: String,
        onUnavailable: (String) -> Unit = {},
        onReady: () -> Unit,
    ): ZalronoWebViewProxyLease? {
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
            val message = "ZalroNo WebView proxy override is unavailable on this Android WebView"
            Log.w(TAG, message)
            onUnavailable(message)
            return null
        }
        val proxyUrl = normalizeLoopbackProxyUrl(listenAddr)
        if (proxyUrl == null) {
            val message = "ZalroNo WebView proxy listen address is invalid: $listenAddr"
            Log.w(TAG, message)
            onUnavailable(message)
            return null
        }

        // The new token is recorded before the override is requested, so callbacks still pending
        // from earlier leases find a mismatch and skip their onReady.
        val lease = ZalronoWebViewProxyLease(nextLeaseToken.getAndIncrement(), proxyUrl)
        synchronized(leaseLock) {
            activeLeaseToken = lease.token
        }
        // All schemes go through the local proxy; loopback hosts bypass it.
        val proxyConfig = ProxyConfig.Builder()
            .addProxyRule(proxyUrl, ProxyConfig.MATCH_ALL_SCHEMES)
            .addBypassRule("127.0.0.1")
            .addBypassRule("localhost")
            .build()
        // The callback runs on the context's main executor, so onReady runs on the main thread.
        ProxyController.getInstance().setProxyOverride(
            proxyConfig,
            ContextCompat.getMainExecutor(context),
            {
                // A newer lease may have replaced this one before the override was applied.
                if (isCurrentLease(lease.token)) {
                    onReady()
                }
            },
        )

        return lease
    }

    @JvmStatic
    fun clear(
        context: Context,
        lease: ZalronoWebViewProxyLease,
        onReady: () -> Unit = {},
    ) {
        clearIfCurrentLease(context, lease.token, onReady)
    }

    @JvmStatic
    fun clear(context: Context, onReady: () -> Unit = {}) {
        // The reset happens before the removal, so a configure callback still pending for any
        // lease will no longer call onReady.
        synchronized(leaseLock) {
            activeLeaseToken = 0L
        }
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
            onReady()
            return
        }

        ProxyController.getInstance().clearProxyOverride(
            ContextCompat.getMainExecutor(context),
            { onReady() },
        )
    }

    /**
     * If a newer lease has replaced this one, only notify, leaving the newer override in place.
     */
    private fun clearIfCurrentLease(context: Context, token: Long, onReady: () -> Unit) {
        if (!isCurrentLease(token)) {
            onReady()
            return
        }
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
            clearActiveLeaseIfCurrent(token)
            onReady()
            return
        }

        ProxyController.getInstance().clearProxyOverride(
            ContextCompat.getMainExecutor(context),
            {
                clearActiveLeaseIfCurrent(token)
                onReady()
            },
        )
    }

    private fun normalizeLoopbackProxyUrl(listenAddr: String): String? {
        val trimmed = listenAddr.trim().trimEnd('/')
        val withScheme = if (trimmed.startsWith("http://")) trimmed else "http://$trimmed"
        val uri = runCatching { URI(withScheme) }.getOrNull() ?: return null
        val host = uri.host ?: return null
        val port = uri.port
        val scheme = uri.scheme?.lowercase(Locale.ROOT)
        return when {
            scheme != "http" -> null
            host != "127.0.0.1" || port !in 1..65535 -> null
            // User info, a query or a fragment makes the address invalid.
            !uri.userInfo.isNullOrBlank() || uri.query != null || uri.fragment != null -> null
            uri.rawPath.orEmpty().isNotBlank() && uri.rawPath != "/" -> null
            else -> "http://127.0.0.1:$port"
        }
    }

    /**
     * Returns null when the URL is usable, otherwise the message that is logged and passed to
     * onUnavailable.
     */
    private fun validateAddressCodeUrl(addressCodeUrl: String): String? {
        val uri = runCatching {
            URI(addressCodeUrl.trim())
        }.getOrNull()
            ?: return "ZalroNo WebView URL is invalid; use an address-code URL"
        val scheme = uri.scheme?.lowercase(Locale.ROOT)
        if (scheme != "http") {
            return "ZalroNo WebView URL must use http:// address-code scheme; HTTPS WebView address-code URLs use CONNECT/L4 and cannot preserve ZalroNo L7 page semantics"
        }
        // The host is parsed by hand from the raw authority instead of being read from uri.host.
        val host = addressCodeHostFromUrl(uri)
            ?: return "ZalroNo WebView URL must include an address-code host"
        if (!isAddressCodeHost(host)) {
            return "ZalroNo WebView URL host is not an address code: $host"
        }
        return null
    }

    private fun addressCodeHostFromUrl(uri: URI): String? {
        val authority = uri.rawAuthority ?: return null
        // Rejects user info ("@") and bracketed IPv6 literals.
        if (authority.isBlank() || authority.contains("@") || authority.startsWith("[")) {
            return null
        }
        // "shop_1:8080" splits into ["shop_1", "8080"] and yields "shop_1"; "a:b:c" gives three
        // parts and is rejected.
        val parts = authority.split(":")
        if (parts.isEmpty() || parts.size > 2) {
            return null
        }
        val host = parts[0]
        if (host.isBlank()) {
            return null
        }
        if (parts.size == 2) {
            val portText = parts[1]
            if (portText.isBlank() || !portText.all(Char::isDigit)) {
                return null
            }
            // The digit check cannot catch overflow; toIntOrNull returns null for "99999999999".
            val port = portText.toIntOrNull() ?: return null
            if (port !in 1..65535) {
                return null
            }
        }
        return host
    }

    private fun isAddressCodeHost(host: String): Boolean {
        // A dot excludes domain names and IPv4 literals, so only single-label codes pass.
        if (host == "127.0.0.1" || host == "localhost" || host.contains(".") || host.contains(":")) {
            return false
        }
        return addressCodePattern.matches(host)
    }

    private fun isCurrentLease(token: Long): Boolean = synchronized(leaseLock) {
        activeLeaseToken == token
    }

    /** The clear callback's body, as DeferredCall runs it: drop the lease if still current, then notify. */
    @JvmStatic
    fun clearActiveLeaseThenNotify(token: Long, onReady: () -> Unit) {
        clearActiveLeaseIfCurrent(token)
        onReady()
    }

    /**
     * Only this token is reset, so a newer active lease stays recorded.
     */
    private fun clearActiveLeaseIfCurrent(token: Long) {
        synchronized(leaseLock) {
            if (activeLeaseToken == token) {
                activeLeaseToken = 0L
            }
        }
    }

}
