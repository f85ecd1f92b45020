/*
 * Runs the shell version check and the version metadata check concurrently in the given scope,
 * then stores or clears their results in the shell and resource update stores. The returned flag
 * is true when either check reports a mandatory update or a shell that is too old.
 */
package app.network

import app.update.UpdateProxyClient
import app.update2.ResourceUpdateStore
import app.update2.ShellUpdateStore
import android.content.Context
import com.lorvevel.club.network.http.ShellVersionCheckResponse
import com.lorvevel.club.update.VersionInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/** Runs the shell and metadata version checks and tells whether an update is mandatory. */
class VersionCheckCoroutine(
    val shellStore: ShellUpdateStore,
    val resourceStore: ResourceUpdateStore,
    val proxyClient: UpdateProxyClient,
    val context: Context,
) {
    suspend fun run(scope: CoroutineScope): Boolean {
        // Both checks run together; their results are applied once both are done.
        val shellDeferred = scope.async {
            ShellVersionCheck(proxyClient).run()
        }
        val metadataDeferred = scope.async {
            VersionMetadataCheck(context, proxyClient).run()
        }
        val shellResult = shellDeferred.await()
        val metadataOutcome = metadataDeferred.await()
        // A shell update is saved only when one exists; otherwise, or when the check is not
        // configured, the stored shell notice is wiped.
        val hasMandatoryShellNotice = when (shellResult) {
            is AvailableShellStatus -> {
                if (shellResult.info.hasUpdate) {
                    shellStore.save(shellResult.info)
                } else {
                    shellStore.prefs.edit().clear().apply()
                }
                shellResult.info.hasUpdate && shellResult.info.mandatory
            }

            is ShellTooOldStatus -> {
                // Too old always counts as mandatory, even with no info to save.
                shellResult.info?.let {
                    shellStore.save(
                        ShellVersionCheckResponse.asMandatory(it),
                    )
                }
                true
            }

            NotConfiguredStatus.INSTANCE -> {
                shellStore.prefs.edit().clear().apply()
                false
            }

            else -> false
        }
        var mandatoryUpdate = hasMandatoryShellNotice
        when (metadataOutcome) {
            is UpdateAvailable -> {
                val info = metadataOutcome.info
                // The download page URL is stored for any available metadata, before the version
                // comparison.
                resourceStore.saveDownloadPageUrl(info)
                val remoteVersion = VersionInfo(info.version)
                if (info.hasUpdate) {
                    // The resource notice is kept only when isNewer places the remote version
                    // after the current one; an equal or older remote clears it.
                    if (VersionInfo.isNewer(remoteVersion, metadataOutcome.current)) {
                        resourceStore.save(info)
                        if (info.mandatory) mandatoryUpdate = true
                    } else {
                        resourceStore.clear()
                    }
                } else {
                    resourceStore.clear()
                }
            }
            is ShellTooOldOutcome -> {
                // The metadata check can also report a too-old shell, which is saved to the shell
                // store as mandatory.
                metadataOutcome.info?.let {
                    shellStore.save(
                        ShellVersionCheckResponse.asMandatory(it),
                    )
                }
                mandatoryUpdate = true
            }
            else -> Unit
        }
        return mandatoryUpdate
    }
}
