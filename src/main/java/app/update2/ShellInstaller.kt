/*
 * Downloads, verifies and installs a shell APK through the platform PackageInstaller.
 * downloadShell first tries the cached file, then asks for the unknown-sources permission,
 * downloads to a ".part" file, moves it to the cached name, and checks its hash and signing
 * certificate before installing. ensureShellReady only installs an already cached file that passes
 * isValidShellFile. installApk writes the file into an install session and commits it, and the
 * result goes to ShellInstallConfirmationActivity. Installs and the permission request run on
 * Dispatchers.Main because they start activities.
 */
package app.update2

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.provider.Settings
import app.splash.EventUiLambda
import app.splash.ProgressUpdateLambda
import app.update.shellPackageDownload
import app.update.UpdateProxyClient
import com.lorvevel.club.network.http.ShellVersionCheckResponse
import com.lorvevel.club.ui.SplashActivity
import com.lorvevel.club.update.ShellInstallConfirmationActivity
import compat.InstallerCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import security.ApkChecks
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.CancellationException

class ShellInstaller(
    activity: SplashActivity
) {
    /**
     * Kept as the base Activity; it supplies packageManager, cacheDir, applicationContext,
     * startActivity and the PendingIntent context.
     */
    val activity: Activity = activity

    /**
     * Below API 26 nothing is checked. Otherwise, if installs are not yet allowed, it opens the
     * settings screen and throws UnknownSourcesException, so callers stop instead of creating a
     * session that would fail.
     */
    fun requestInstallPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val packageManager = activity.packageManager
        val canInstall = packageManager.canRequestPackageInstalls()

        if (canInstall) return

        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
            data = Uri.parse("package:${activity.packageName}")
        }

        activity.startActivity(intent)

        // Opening the screen does not grant the permission, so the current flow is aborted here;
        // downloadShell turns this into a failed Result.
        throw UnknownSourcesException()
    }

    fun getCachedShellFile(response: ShellVersionCheckResponse): File {
        // Version and hash are both in the name, so a new hash never reuses an old file; version
        // "2.1" with sha256 "ab12" gives "shell_2.1_ab12.apk".
        return File(activity.cacheDir, "shell_${response.version}_${response.sha256}.apk")
    }

    @JvmName("downloadShell")
    suspend fun downloadShell(
        client: UpdateProxyClient,
        response: ShellVersionCheckResponse,
        onProgress: ProgressUpdateLambda,
        onEvent: EventUiLambda
    ): Result<Unit> {
        if (!response.available) {
            return Result.failure(IllegalStateException("Shell package is not available for download"))
        }

        val targetFile = getCachedShellFile(response)
        // Data is written under the ".part" name, so an unfinished download never sits under the
        // name that isValidShellFile reads.
        val tempFile = File(activity.cacheDir, "${targetFile.name}.part")

        return try {
            // A cached file that still passes every check is installed directly and nothing is
            // downloaded.
            if (installShellIfValid(response, targetFile)) {
                return Result.success(Unit)
            }

            withContext(Dispatchers.Main) {
                requestInstallPermission()
            }

            shellPackageDownload(
                client, "android",
                remoteFilename = response.version,
                totalBytes = response.size,
                targetFile = tempFile,
                onProgress = { downloaded, total -> onProgress.invoke(downloaded, total) },
                onStage = { onEvent.invoke(it) }
            )

            // The old target is removed first so the rename can succeed; if renameTo still returns
            // false, the data is copied over and the part file removed.
            targetFile.delete()

            if (!tempFile.renameTo(targetFile)) {
                tempFile.copyTo(targetFile, overwrite = true)
                tempFile.delete()
            }

            // The hash is compared without regard to case; on a mismatch both files are deleted so
            // the next call downloads again.
            val hash = ApkChecks.fileHash(targetFile)
            if (!hash.equals(response.sha256, ignoreCase = true)) {
                tempFile.delete()
                targetFile.delete()

                return Result.failure(
                    SecurityException(
                        "APK hash mismatch: expected=${response.sha256}, actual=$hash"
                    )
                )
            }

            if (!ApkChecks.hasMatchingSignature(activity.applicationContext, targetFile)) {
                tempFile.delete()
                targetFile.delete()

                return Result.failure(
                    SecurityException("APK signing certificate mismatch")
                )
            }

            withContext(Dispatchers.Main) {
                installApk(targetFile)
            }

            Result.success(Unit)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of reporting a failed
            // Result.
            throw e
        } catch (e: UnknownSourcesException) {
            // The permission case returns before any download, and no file is deleted.
            Result.failure(e)
        } catch (e: Exception) {
            // Only security failures remove the files; other errors leave them in place.
            if (e is SecurityException) {
                tempFile.delete()
                targetFile.delete()
            }

            Result.failure(e)
        }
    }

    @JvmName("ensureShellReady")
    suspend fun ensureShellReady(response: ShellVersionCheckResponse): Result<Unit> {
        // Never downloads; fails unless the cached file exists and passes every check.
        val targetFile = getCachedShellFile(response)

        return try {
            val valid = isValidShellFile(response, targetFile)
            if (!valid) {
                return Result.failure(
                    IllegalStateException("Verified shell package is not available")
                )
            }

            withContext(Dispatchers.Main) {
                installApk(targetFile)
            }

            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns false without installing when the file fails a check, and that check may already
     * have deleted it.
     */
    suspend fun installShellIfValid(response: ShellVersionCheckResponse, file: File): Boolean {
        if (!isValidShellFile(response, file)) return false

        withContext(Dispatchers.Main) {
            installApk(file)
        }

        return true
    }

    fun installApk(apkFile: File) {
        // Checked again here because ensureShellReady and installShellIfValid reach this method
        // without downloadShell's request.
        requestInstallPermission()

        val packageInstaller = activity.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
            setAppPackageName(activity.packageName)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                InstallerCompat.configureSessionParams(this)
            }
        }

        // The session ID also serves as the PendingIntent request code and as an intent extra, so
        // each commit gets its own PendingIntent and the confirmation screen can find its session.
        val sessionId = packageInstaller.createSession(params)
        var session: PackageInstaller.Session? = null
        try {
            session = packageInstaller.openSession(sessionId)

            FileInputStream(apkFile).use { input ->
                session.openWrite("shell-update-${apkFile.name}", 0, apkFile.length()).use { output ->
                    input.copyTo(output)
                    // The write is flushed to disk before the session is committed.
                    session.fsync(output)
                }
            }

            val intent = Intent(activity, ShellInstallConfirmationActivity::class.java).apply {
                action = "com.lorvevel.club.action.SHELL_INSTALL_COMMIT"
                putExtra("shell_install_session_id", sessionId)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }

            session.commit(
                PendingIntent.getActivity(
                    activity,
                    sessionId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // On API 31+ the PendingIntent must state its mutability; it is made
                        // mutable so the installer can add its status extras.
                        PendingIntent.FLAG_MUTABLE
                    } else {
                        0
                    }
                ).intentSender
            )
        } catch (e: Exception) {
            // Drop the half-written session before passing the error on
            packageInstaller.abandonSession(sessionId)
            // The session is abandoned before rethrowing, and the finally block still closes it.
            throw e
        } finally {
            session?.close()
        }
    }

    fun isValidShellFile(response: ShellVersionCheckResponse, file: File): Boolean {
        if (!file.isFile) return false
        // The size check is skipped when response.size is 0 or less; with size 1000 and a 900-byte
        // file, the file is deleted and false returned. Every failed check deletes the file, but a
        // missing file just returns false.
        if (response.size > 0 && file.length() != response.size) {
            file.delete()
            return false
        }

        val actualHash = ApkChecks.fileHash(file)
        if (!actualHash.equals(response.sha256, ignoreCase = true)) {
            file.delete()
            return false
        }

        if (!ApkChecks.hasMatchingSignature(activity.applicationContext, file)) {
            file.delete()
            return false
        }

        return true
    }
}
