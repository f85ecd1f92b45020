/*
 * Runs the proxy test call on the IO dispatcher and shows its status on the screen, formatted as
 * metrics, or a generic test-failed message if the call throws. Unlike the save task, it never
 * closes the screen, whatever the outcome.
 */
package app.splash

import app.zalrono.enableUserProxyJob
import com.zalrono.sdk.ZalronoUserProxyFallback
import com.zalrono.sdk.ZalronoUserProxyMode
import com.funpoker.app.R
import com.lorvevel.club.ui.NetworkProxySettingsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProxyTestTask(
    private val activity: NetworkProxySettingsActivity,
    private val url: String,
    private val mode: ZalronoUserProxyMode,
    private val fallback: ZalronoUserProxyFallback
) : suspend (CoroutineScope) -> Unit {
    // The form a coroutine builder launches.
    override suspend fun invoke(scope: CoroutineScope) = invoke()

    suspend operator fun invoke() {
        runCatching {
            withContext(Dispatchers.IO) {
                enableUserProxyJob(url, mode, fallback, activity.zalroNoProxyManager)
            }
        }
            .onSuccess { status ->
                activity.showStatus(activity.formatMetrics(status, R.string.network_proxy_test_success))
            }
            .onFailure {
                activity.showStatus(
                    activity.getString(
                        R.string.network_proxy_test_failed,
                        activity.getString(R.string.network_proxy_error_generic)
                    )
                )
            }
        // Cleared once after both branches, because neither branch clears the busy state itself.
        activity.setBusy(false)
    }
}
