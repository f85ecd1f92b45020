/*
 * Runs the web package version check and turns its outcome into an UpdateState: an available
 * update paired with the local version, a too-old shell result carrying the server's response, or
 * Deferred on any other failure.
 */
package app.network

import android.content.Context
import app.splash.UpdateVersionFetch
import app.update.UpdateProxyClient
import app.update.VersionUpdateException
import com.lorvevel.club.network.http.VersionCheckResponse
import com.lorvevel.club.update.VersionInfo
import java.util.concurrent.CancellationException

/** The background web package version check against the latest local version; a failed check is Deferred. */
class VersionMetadataCheck(private val context: Context, private val client: UpdateProxyClient) {
    suspend fun run(): UpdateState {
        // Read before the try, so a failure to load the local version reaches the caller instead
        // of becoming Deferred.
        val current = VersionInfo.loadLatestVersion(context)
        return try {
            UpdateAvailable(UpdateVersionFetch(client, current).run() as VersionCheckResponse, current)
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the coroutine stops it instead of reporting Deferred.
            throw e
        } catch (e: VersionUpdateException) {
            // Caught before the general Exception case, so this outcome is never turned into
            // Deferred.
            ShellTooOldOutcome(e.versionCheckResponse)
        } catch (e: Exception) {
            DeferredOutcome.INSTANCE
        }
    }
}
