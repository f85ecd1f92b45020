/*
 * Downloads an update zip into the cache under a ".part" name, moves it to a name built from
 * version and hash, and passes it with its expected sha256 and a VersionInfo to
 * WebViewState.storeVerified, returning that call's Result. Cancellation is rethrown; a
 * SecurityException removes both files.
 */
package app.update2

import android.content.Context
import app.splash.EventUiLambda
import app.splash.ProgressUpdateLambda
import app.update.updatePackageDownload
import app.update.UpdateProxyClient
import com.lorvevel.club.network.http.VersionCheckResponse
import com.lorvevel.club.ui.SplashActivity
import com.lorvevel.club.update.VersionInfo
import app.webview.WebViewState
import java.io.File
import java.util.concurrent.CancellationException

class UpdateDownloader(
    context: SplashActivity
) {
    val context: Context = context
    /**
     * WebViewState is built from the same context and stores the verified package.
     */
    val versionStore = WebViewState(context)

    suspend fun downloadUpdate(
        client: UpdateProxyClient,
        response: VersionCheckResponse,
        onProgress: ProgressUpdateLambda,
        onEvent: EventUiLambda,
    ): Result<Unit> {
        // The hash in the name keeps packages of one version with different contents apart.
        val targetFile = File(context.cacheDir, "update_${response.version}_${response.sha256}.zip")
        val tempFile = File(context.cacheDir, "${targetFile.name}.part")
    
        return try {
            updatePackageDownload(
                remoteFilename = response.version,
                client = client,
                totalBytes = response.size,
                targetFile = tempFile,
                onProgress = { downloaded, total -> onProgress.invoke(downloaded, total) },
                onStage = { onEvent.invoke(it) }
            )
        
            // Removing the old file first lets the rename succeed; on failure the data is copied
            // and the part file deleted.
            targetFile.delete()
            if (!tempFile.renameTo(targetFile)) {
                tempFile.copyTo(targetFile, overwrite = true)
                tempFile.delete()
            }
        
            val version = VersionInfo(
                version = response.version,
                sha256 = response.sha256
            )
            // This class checks no hash itself; the result of storeVerified is returned as is.
            val result = versionStore.storeVerified(targetFile, response.sha256, version)
        
            result
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Only security errors delete the files; other failures keep them.
            if (e is SecurityException) {
                tempFile.delete()
                targetFile.delete()
            }
            Result.failure(e)
        }
    }
}
