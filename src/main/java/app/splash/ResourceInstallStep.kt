package app.splash

import app.update.UpdateProxyConfig
import app.update2.UpdateDownloader
import com.lorvevel.club.network.http.VersionCheckResponse
import com.lorvevel.club.ui.SplashActivity

class ResourceInstallStep(
    private val activity: SplashActivity,
    private val config: UpdateProxyConfig,
    private val response: VersionCheckResponse,
    private val dialog: UpdateProgressDialog
) {
    /**
     * Builds a fresh downloader on every call. Both the progress and the event callbacks get index
     * 0, while the shell install passes 1.
     */
    suspend operator fun invoke(): Result<Unit> {
        val updateDownloader = UpdateDownloader(activity)
        return updateDownloader.downloadUpdate(
            config,
            response,
            ProgressUpdateLambda(
                activity,
                dialog,
                0
            ),
            EventUiLambda(
                activity,
                dialog,
                0
            )
        )
    }
}
