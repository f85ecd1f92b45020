/*
 * Hands the shell download to the given installer, with its progress and event callbacks tied to
 * the shared dialog, and returns the installer's Result unchanged.
 */
package app.splash

import app.update.UpdateProxyClient
import app.update2.ShellInstaller
import com.lorvevel.club.network.http.ShellVersionCheckResponse
import com.lorvevel.club.ui.SplashActivity

class ShellInstallTask(
    private val installer: ShellInstaller,
    private val client: UpdateProxyClient,
    private val response: ShellVersionCheckResponse,
    private val activity: SplashActivity,
    private val dialog: UpdateProgressDialog
) {
    suspend operator fun invoke(): Result<Unit> {
        return installer.downloadShell(
            client,
            response,
            ProgressUpdateLambda(
                activity,
                dialog,
                1
            ),
            EventUiLambda(
                activity,
                dialog,
                1
            )
        )
    }
}
