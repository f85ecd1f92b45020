/*
 * Shows a progress dialog and runs the resource package install in a lazily started child of the
 * given scope, returning its Result. When cancelable is true, the dialog offers a cancel that
 * stops that child and ends as a failed Result, while other cancellations propagate. The dialog is
 * dismissed on every exit, and the outcome is logged.
 */
package app.splash

import app.update.UpdateProxyClient
import com.funpoker.app.R
import com.lorvevel.club.network.http.VersionCheckResponse
import com.lorvevel.club.ui.SplashActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

class ResourceDownloadTask(
    private val client: UpdateProxyClient,
    private val response: VersionCheckResponse,
    private val activity: SplashActivity,
    private val cancelable: Boolean
) {
    suspend operator fun invoke(scope: CoroutineScope): Result<Unit> {
        val dialog = UpdateProgressDialog(activity)
        activity.setStatus(activity.getString(R.string.downloading_resource_package), 80)

        var cancelledByUser = false
        // Because the start is lazy, the install begins only at await, after the dialog is shown
        // and set to connecting.
        val installer = scope.async(start = CoroutineStart.LAZY) {
            ResourceInstallStep(activity, client, response, dialog)()
        }

        dialog.show(
            activity.getString(R.string.downloading_resource_package),
            response.releaseNotes.ifBlank {
                activity.getString(R.string.resource_update_available)
            },
            cancelable,
            if (cancelable) {
                {
                    // Set before cancel so the catch below can tell a dialog cancel from the
                    // caller's own cancellation.
                    cancelledByUser = true
                    installer.cancel()
                }
            } else null
        )
        dialog.showConnecting()

        return try {
            installer.await()
        } catch (error: CancellationException) {
            // A user cancel while this coroutine is still active ends as a failure instead of cancelling the caller
            if (cancelledByUser && coroutineContext.isActive) {
                Result.failure(UpdateCancelledException())
            } else {
                throw error
            }
        } finally {
            // Runs on success, on failure and when the error is rethrown.
            dialog.dismiss()
        }.also { result ->
            if (result.isSuccess) {
                activity.log("Resource package installed: ${response.version}", false)
            }
            result.exceptionOrNull()?.let { error ->
                activity.log("Update download failed: ${error.message}", true)
            }
        }
    }
}
