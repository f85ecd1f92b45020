/*
 * Downloads a shell update inside a progress dialog and, on success, turns that same dialog into a
 * manual install prompt. The download runs as a lazy async job, so the dialog and its optional
 * cancel action are attached to the job before it is awaited. A cancel flagged by the user ends as
 * a failure result, while other cancellations are rethrown. Success and failure results are
 * returned unchanged once the dialog has been updated or dismissed.
 */
package app.splash

import android.view.View
import app.network.SwitchingLambda
import app.update.UpdateProxyClient
import app.update2.ShellInstaller
import com.funpoker.app.R
import com.lorvevel.club.network.http.ShellVersionCheckResponse
import com.lorvevel.club.ui.SplashActivity
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

/**
 * Download and install shell APK.
 */
class ShellUpdateDownloader(
    private val response: ShellVersionCheckResponse,
    private val repository: UpdateProxyClient,
    private val activity: SplashActivity,
    private val cancellable: Boolean,
) {
    suspend fun run(scope: CoroutineScope): Result<File> {
        val dialog = UpdateProgressDialog(activity)
        val installer = ShellInstaller(activity)
        // Handed to the cancel action; the catch below reads its flag to choose between a failure
        // result and rethrowing.
        val cancelState = Ref.BooleanRef()
        val downloadTask = scope.async(start = CoroutineStart.LAZY) {
            ShellInstallTask(
                installer,
                repository,
                response,
                activity,
                dialog,
            )().map { installer.getCachedShellFile(response) }
        }
        dialog.show(
            activity.getString(R.string.downloading_shell_update),
            response.notes.takeIf { !it.isBlank() } ?: activity.getString(R.string.shell_update_available),
            cancellable,
            if (cancellable) DismissOnCancelAction(cancelState, downloadTask, 0) else null,
        )
        dialog.showConnecting()

        val result = try {
            downloadTask.await()
        } catch (e: CancellationException) {
            // A cancel requested by the user while this coroutine is still active
            // ends with a failure result instead of rethrowing.
            dialog.dismiss()
            // With no Job in the context, the null check counts as active too.
            if (cancelState.element && coroutineContext[Job]?.isActive != false) {
                return Result.failure(UpdateCancelledException())
            }
            // Without the user flag, or when this coroutine itself is no longer active, the
            // cancellation is rethrown so the caller's cancellation still propagates.
            throw e
        }
        if (result.isSuccess) {
            val installPromptText = activity.getString(R.string.shell_install_prompt)
            val manualInstallHintText = activity.getString(R.string.shell_install_manual_hint)
            val manualInstallButtonText = activity.getString(R.string.shell_install_manual_action)
            // Built once here and invoked again on each click of the install button.
            val manualInstallRetryAction = SwitchingLambda(activity, 1, response)
            dialog.titleView?.text = installPromptText
            dialog.notesView?.text = manualInstallHintText
            dialog.notesView?.visibility = View.VISIBLE
            // The bar is switched to determinate and filled to 100 to show that the download
            // finished.
            dialog.progressBar?.isIndeterminate = false
            dialog.progressBar?.progress = 100
            dialog.percentView?.text = dialog.activity.getString(R.string.progress_percent, 100)
            dialog.speedView?.text = dialog.activity.getString(R.string.shell_install_prompt)
            dialog.bytesView?.text = manualInstallHintText
            dialog.installButton?.apply {
                text = manualInstallButtonText
                visibility = View.VISIBLE
                isEnabled = true
                setOnClickListener { manualInstallRetryAction.invoke() }
            }
        } else {
            dialog.dismiss()
            // If the exception has no message, the string template writes null into the log line.
            activity.log("Shell download failed: ${result.exceptionOrNull()?.message}", true)
        }
        // The caller gets the same Result from both branches; on success the dialog stays open so
        // the install button can be used.
        return result
    }
}
