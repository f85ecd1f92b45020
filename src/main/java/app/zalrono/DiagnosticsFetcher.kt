/*
 * Polls the proxy's diagnostics URL in a loop until the calling coroutine is cancelled, logging
 * either a formatted status summary or the failure message each round.
 */
package app.zalrono

import android.util.Log
import com.zalrono.sdk.ZalronoSdkProxy
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import okhttp3.OkHttpClient
import okhttp3.Request

/** Debug builds: logs a summary of the local proxy's diagnostics every 30 s while the proxy runs. */
internal suspend fun diagnosticsFetcher(proxy: ZalronoSdkProxy, client: OkHttpClient) {
    while (currentCoroutineContext().isActive) {
        // runCatching keeps one failed fetch from ending the loop, and a missing body is logged as
        // the summary of "".
        runCatching { client.newCall(Request.Builder().url(proxy.diagnosticsUrl).build()).execute().use { it.body?.string().orEmpty() } }
            .onSuccess { Log.i("ZalroNoProxyManager", "ZalroNo diagnostics: ${ProxyStatusFormatter.describeProxyStatus(it)}") }
            .onFailure { Log.w("ZalroNoProxyManager", "ZalroNo diagnostics unavailable: ${it.message}") }
        // delay throws when the coroutine is cancelled, so the loop also ends during the wait.
        delay(30_000L)
    }
}
