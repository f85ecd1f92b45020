/*
 * Makes sure the shell is ready for the given response. Only when that fails does it log the error
 * and show a long toast; success does nothing here.
 */
package app.splash

import android.widget.Toast
import app.update2.ShellInstaller
import com.funpoker.app.R
import com.lorvevel.club.network.http.ShellVersionCheckResponse
import com.lorvevel.club.ui.SplashActivity

class ShellManualInstallTask(
    private val activity: SplashActivity,
    private val response: ShellVersionCheckResponse
) {
    suspend operator fun invoke() {
        val result = ShellInstaller(activity).ensureShellReady(response)
        if (result.isFailure) {
            // The log uses the generic text when the error or its message is null, while the toast
            // always shows the generic text.
            val message = result.exceptionOrNull()?.message
                ?: activity.getString(R.string.shell_install_launch_failed)
            activity.log("Shell manual install failed: $message", true)
            Toast.makeText(
                activity,
                activity.getString(R.string.shell_install_launch_failed),
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
