package routing

import android.net.Uri

/**
 * Which URIs are the app's own pages: app.local, the ZalroNo app address code (with its scheme and
 * no port) and the local proxy at http://127.0.0.1:<localProxyPort>, as MainWebViewClient serves
 * them.
 */
object AppRouting {
    @Volatile
    var localProxyPort: Int? = null

    @Volatile
    private var addressCode: String? = null

    @Volatile
    private var addressScheme: String? = null

    /** A blank code, or a scheme other than http or https, turns address-code routing off. */
    fun applyAddressCode(code: String?, scheme: String?) {
        val usable = !code.isNullOrBlank() && (scheme == "http" || scheme == "https")
        addressCode = code.takeIf { usable }
        addressScheme = scheme.takeIf { usable }
    }

    @JvmStatic
    fun isAppUri(uri: Uri): Boolean {
        val host = uri.host ?: return false
        if (host == "app.local") return true
        val code = addressCode
        if (code != null && uri.scheme == addressScheme && host == code && uri.port == -1) return true
        val port = localProxyPort
        return port != null && uri.scheme == "http" && host == "127.0.0.1" && uri.port == port
    }
}
