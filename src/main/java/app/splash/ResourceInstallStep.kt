/*
 * Builds a downloader for the activity and gives it the client, the version response and two
 * callbacks tied to the dialog. It returns whatever Result the download produces.
 */
package app.splash

import app.update.UpdateProxyClient
import app.update2.UpdateDownloader
import com.lorvevel.club.network.http.VersionCheckResponse
import com.lorvevel.club.ui.SplashActivity

class ResourceInstallStep(
    private val activity: SplashActivity,
    private val client: UpdateProxyClient,
    private val response: VersionCheckResponse,
    private val dialog: UpdateProgressDialog
) {
    suspend operator fun invoke(): Result<Unit> {
        val updateDownloader = UpdateDownloader(activity)
        return updateDownloader.downloadUpdate(
            client,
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
