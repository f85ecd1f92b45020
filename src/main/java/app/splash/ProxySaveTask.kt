package app.splash

import app.zalrono.RefreshUserProxyJob
import com.zalrono.sdk.ZalronoUserProxyFallback
import com.zalrono.sdk.ZalronoUserProxyMode
import com.funpoker.app.R
import com.lorvevel.club.ui.NetworkProxySettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProxySaveTask(
    private val activity: NetworkProxySettingsActivity,
    private val url: String,
    private val mode: ZalronoUserProxyMode,
    private val fallback: ZalronoUserProxyFallback
) {
    suspend operator fun invoke() {
        runCatching {
            // Only the proxy job runs on the IO dispatcher. The activity calls in both branches
            // run back on the caller's context.
            withContext(Dispatchers.IO) {
                RefreshUserProxyJob(fallback, mode, activity.w, url)()
            }
        }
            .onSuccess { status ->
                activity.r(false)
                // The text is cleared only on success, so a failed save keeps what was entered.
                activity.y.text?.clear()
                activity.n(status, R.string.network_proxy_saved)
            }
            .onFailure {
                // Both outcomes call r(false).
                activity.r(false)
                activity.t(
                    activity.getString(
                        R.string.network_proxy_save_failed,
                        activity.getString(R.string.network_proxy_error_generic)
                    )
                )
            }
    }
}
