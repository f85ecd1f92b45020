/*
 * Runs the proxy save call on the IO dispatcher and handles its outcome back on the caller's
 * dispatcher. Success clears the subscription input and finishes the screen with the returned
 * status. Any error thrown by the call shows a generic save-failed message instead. Both paths
 * clear the busy state first, so the screen is usable again whatever the outcome.
 */
package app.splash

import app.zalrono.refreshUserProxyJob
import com.zalrono.sdk.ZalronoUserProxyFallback
import com.zalrono.sdk.ZalronoUserProxyMode
import com.funpoker.app.R
import com.lorvevel.club.ui.NetworkProxySettingsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProxySaveTask(
    private val activity: NetworkProxySettingsActivity,
    private val url: String,
    private val mode: ZalronoUserProxyMode,
    private val fallback: ZalronoUserProxyFallback
) : suspend (CoroutineScope) -> Unit {
    // The form a coroutine builder launches.
    override suspend fun invoke(scope: CoroutineScope) = invoke()

    suspend operator fun invoke() {
        // runCatching sends any throw from the job to the failure branch, so no error escapes to
        // the launching coroutine.
        runCatching {
            withContext(Dispatchers.IO) {
                refreshUserProxyJob(url, mode, fallback, activity.zalroNoProxyManager)
            }
        }
            .onSuccess { status ->
                activity.setBusy(false)
                // The field is emptied before the screen finishes with the status.
                activity.subscriptionUrlInput.text?.clear()
                NetworkProxySettingsActivity.finishWithResult(activity, status, R.string.network_proxy_saved)
            }
            .onFailure {
                activity.setBusy(false)
                activity.showStatus(
                    activity.getString(
                        R.string.network_proxy_save_failed,
                        activity.getString(R.string.network_proxy_error_generic)
                    )
                )
            }
    }
}
