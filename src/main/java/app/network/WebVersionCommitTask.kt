/*
 * Commits a freshly loaded web package version as stable once the activity shows it working. It
 * runs a chain of checks: a live, resumed activity with a ready, error-free WebView in the same
 * network generation, an index page on disk, a matching installed version and an app URI loaded.
 * Only then does it delete the previous package directory, mark the version stable in preferences
 * and clear the pending version.
 */
package app.network

import android.content.Context
import android.net.Uri
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import app.update2.WebPackageStore
import com.lorvevel.club.App
import com.lorvevel.club.MainActivity
import com.lorvevel.club.update.VersionChecker
import routing.AppRouting
import java.io.File

 class WebVersionCommitTask(
    private val activity: MainActivity,
    private val generation: Long,
    private val expectedVersion: String,
    private val webView: WebView
) : Runnable {
    override fun run() {
        // Cleared first so the task can be scheduled again even when the checks below fail.
        activity.versionCommitTask = null
        if (!activity.destroyed && activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && activity.webViewReady && !activity.hasPageError && generation == activity.networkGeneration) {
            val hasIndexPage = File(activity.filesDir, "web/index.html").isFile
            if (hasIndexPage) {
                val installed = VersionChecker.loadInstalledVersion(activity)
                if (installed != null && installed.version == expectedVersion) {
                    var uri: Uri? = null
                    // A null URL makes the !! throw, which is caught and treated as no URI, so the
                    // commit is skipped.
                    try { uri = Uri.parse(webView.url!!) } catch (t: Throwable) { uri = null }
                    if (uri != null && AppRouting.isAppUri(uri)) {
                        val context: Context = activity.application as App
                        val store = WebPackageStore(context.filesDir)
                        if (!expectedVersion.isBlank() && WebPackageStore.isValidPackage(store.webDir)) {
                            // Re-reads the version from the package directory itself, so the
                            // checker's record and the files on disk must both match.
                            val installedVersion = WebPackageStore.readVersion(store.webDir)
                            if (installedVersion != null && installedVersion == expectedVersion) {
                                // The new package loaded fine, so the previous one is no longer needed
                                store.oldDir.deleteRecursively()
                                val prefs = context.getSharedPreferences("update_prefs", Context.MODE_PRIVATE)
                                if (!expectedVersion.isBlank()) {
                                    // Mark the version as stable and reset its launch counter
                                    prefs.edit().remove("web_version_pending_validation")
                                        .putInt("web_version_launch_count_" + expectedVersion, 0)
                                        .putBoolean("web_version_stable_" + expectedVersion, true).commit()
                                }
                                // Cleared only on a successful commit; any failed check leaves the
                                // pending version set.
                                activity.pendingWebVersion = null
                            }
                        }
                    }
                }
            }
        }
    }
}
