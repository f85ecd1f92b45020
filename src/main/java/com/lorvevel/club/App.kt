/*
 * Prepares the process at startup and offers an update check. onCreate first repairs the unpacked
 * web package. It then builds the node, mesh and proxy helpers held in lateinit fields and
 * initializes the shared DeviceSecuritySdk once. Last, it passes the installed web version to the
 * launch counter that can roll it back. checkForUpdate reads zalroNoProxyManager, so it must run
 * after onCreate.
 */
package com.lorvevel.club

import android.app.Application
import android.content.Context
import android.util.Log
import android.widget.Toast
import app.zalrono.ZalronoProxyManager
import app.mesh.MeshBootstrap
import app.mesh.MeshConfig
import com.funpoker.app.BuildConfig
import app.network2.NodeListLoader
import app.network2.NodeSelector
import app.tunnel.TunnelManager
import app.update.UpdateProxyClient
import app.update2.ResourceUpdateStore
import app.update2.ShellUpdateStore
import app.update2.ValidationTracker
import app.update2.WebPackageStore
import device.security.DeviceKeyManager
import com.funpoker.app.R
import com.lorvevel.club.update.VersionInfo
import device.security.DeviceSecuritySdk
import enrollment.EnrollmentApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import device.security.Storage
import java.io.File

class App : Application() {
    private companion object {
        const val defaultFuturePrefix = 0
    }

    lateinit var nodeProvider: NodeListLoader
    lateinit var lineSelector: NodeSelector
    lateinit var meshBootstrap: MeshBootstrap
    lateinit var zalroNoProxyManager: ZalronoProxyManager
    var tunnelManager: TunnelManager? = null

    /**
     * Built on first access; SupervisorJob keeps one failed child coroutine from cancelling the
     * others, and IO dispatch suits blocking work.
     */
    @JvmField
    val lazyScope = lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }

    /** BuildConfig's mesh settings; the system properties mesh.rootPublicKey and mesh.bootstrapPeers stand in for them where a run sets them. */
    val meshConfig: MeshConfig
        get() = MeshConfig(
            System.getProperty("mesh.rootPublicKey", BuildConfig.MESH_ROOT_PUBLIC_KEY),
            System.getProperty("mesh.bootstrapPeers", BuildConfig.MESH_BOOTSTRAP_PEERS),
        )

    override fun onCreate() {
        super.onCreate()

        val webPackageStore = WebPackageStore(filesDir)
        // Leftover temporary web files from an earlier run are removed before the installed
        // package is checked.
        File(filesDir, "web_temp").deleteRecursively()
        // An invalid unpacked package is wiped and the previous one restored, so the app does not
        // start from a broken web directory.
        if (!WebPackageStore.isValidPackage(webPackageStore.webDir)) {
            webPackageStore.webDir.deleteRecursively()
            webPackageStore.restorePrevious()
        }

        nodeProvider = NodeListLoader(this)
        lineSelector = NodeSelector()
        meshBootstrap = MeshBootstrap(this)
        zalroNoProxyManager = ZalronoProxyManager(this)
        val apiBaseUrl = if (BuildConfig.FORCE_LOCAL_SERVER) {
            "${"http://127.0.0.1:9080".trimEnd('/')}/api/v1"
        } else {
            null
        }
        // The security SDK is set up only once per process
        if (!DeviceSecuritySdk.initialized) {
            synchronized(DeviceSecuritySdk) {
                // Checked again under the lock, since two threads may both have seen false before
                // one of them took it.
                if (!DeviceSecuritySdk.initialized) {
                    val context: Context = applicationContext
                    DeviceSecuritySdk.appContext = context
                    DeviceSecuritySdk.storage = Storage(context)
                    DeviceSecuritySdk.keyManager = DeviceKeyManager(DeviceSecuritySdk.appContext)
                    DeviceSecuritySdk.api = EnrollmentApi()
                    DeviceSecuritySdk.apiBaseUrl = apiBaseUrl
                    DeviceSecuritySdk.prepare()
                    DeviceSecuritySdk.cachedState = DeviceSecuritySdk.loadState()
                    DeviceSecuritySdk.initialized = true
                    DeviceSecuritySdk.onInitialized()
                }
            }
        }
        val installedVersion = VersionInfo.loadInstalledVersion(this)
        // Rollback accounting runs only when an installed version record carries a version name.
        if (installedVersion?.version != null) {
            rollbackBrokenRelease(installedVersion.version)
        }
    }

    suspend fun checkForUpdate(baseUrl: String, updateAddressCode: String, scheme: String): Boolean {
        // A failed recovery returns false, as a check that finds no mandatory update does.
        if (!zalroNoProxyManager.runStartupRecovery()) {
            Log.i("FunPokerApp", "Update metadata check deferred: update_service is not ready")
            return false
        }
        val client = UpdateProxyClient(baseUrl, updateAddressCode, scheme)
        val shellStore = ShellUpdateStore(this)
        val resourceStore = ResourceUpdateStore(this)
        // coroutineScope lets the client start child work and returns only once all of it ends,
        // passing on the client's result.
        return coroutineScope {
            client.checkForUpdates(shellStore, resourceStore, this@App)
        }
    }

    // Counts launches of a web version still awaiting validation and rolls it back after three
    private fun rollbackBrokenRelease(versionName: String) {
        val failureTracker = ValidationTracker(this)
        // Read before the edit below removes the pending-validation key.
        val isTrackedCandidate = failureTracker.isPendingValidation(versionName)
        var launchCount = 0
        if (!versionName.isBlank()) {
            val prefs = failureTracker.prefs
            val pendingVersion = prefs.getString("web_version_pending_validation", null)
            val key = "web_version_launch_count_$versionName"
            val launches = failureTracker.prefs.getInt(key, 0).coerceAtLeast(0)
            val isStable = failureTracker.isStable(versionName)
            // Example: the stored count is 2, the pending key names this version and it is not
            // stable, so the count becomes 3; otherwise it stays 2.
            launchCount = if (pendingVersion == versionName && !isStable) {
                launches + 1
            } else {
                launches
            }
            // commit writes synchronously, so the new count is stored before the rollback check; a
            // blank name skips all this and leaves launchCount at 0, which never triggers
            // rollback.
            prefs.edit().remove("web_version_pending_validation").putInt("web_version_launch_count_$versionName", launchCount).commit()
        }
        if (isTrackedCandidate && launchCount >= 3) {
            val store = WebPackageStore(filesDir)
            // Version state is cleared and the user told only when the rollback itself succeeds.
            if (store.rollback()) {
                failureTracker.clearVersionState(versionName)
                Toast.makeText(this, getString(R.string.crash_rollback), Toast.LENGTH_LONG).show()
            }
        }
    }
}
