/*
 * Runs the splash screen's startup steps in order: it shows a status message, optionally runs
 * security checks, builds a node list and picks a game node, starts the proxy under a 45-second
 * timeout, then hands the results to the activity's startup flow. The BuildConfig flag, read once
 * at the start, decides whether node selection is skipped and whether a proxy failure blocks
 * startup. Any exception other than cancellation is logged. In the flag's mode it then shows the
 * blocked screen; otherwise, if the web assets check passes, it launches the main activity with
 * the highest-priority stored node.
 */
package app.splash

import android.util.Log
import com.funpoker.app.R
import com.lorvevel.club.App
import com.lorvevel.club.network.NodeList
import com.lorvevel.club.ui.SplashActivity
import app.zalrono.ProxyStartResult
import com.funpoker.app.BuildConfig
import app.network2.NodeListLoader
import java.util.concurrent.CancellationException

internal class StartupSequence(
    private val activity: SplashActivity,
    private val messageRes: Int?,
    private val shouldRunSecurityChecks: Boolean,
    private val isRetryStartup: Boolean,
) {
    suspend operator fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
            val zalrono = BuildConfig.ZALRONO_ENABLED
            try {
                val app = activity.application as App
                // Progress starts at 40 for the reconnecting message and at 10 otherwise,
                // including when messageRes is null and the security-checking text is shown.
                activity.setStatus(activity.getString(messageRes ?: R.string.security_checking),
                    if (messageRes == R.string.network_reconnecting) 40 else 10)

                // A false result from the checks ends startup with no further step.
                if (shouldRunSecurityChecks && !activity.runSecurityChecks()) {
                    return
                }

                // ZalroNo mode uses a default NodeList and selects no node.
                var nodeList = if (zalrono) NodeList() else {
                    val nodeProvider = app.nodeProvider
                    val mesh = activity.fetchMeshNodes(app)
                    // Mesh nodes, or the stored list when none came back, are filtered against the bundled nodes
                    NodeListLoader.filterNodes(mesh ?: app.nodeProvider.loadNodes(), nodeProvider.loadBundledNodes())
                }

                val selectedNode = if (zalrono) null else app.lineSelector.selectNode(nodeList.gameNodes)

                // If the proxy does not start within 45000 ms, the fallback result with started
                // false is used instead.
                val zalronoStartResult = activity.runWithTimeout(
                    name = "ZalroNo proxy",
                    timeoutMs = 45000L,
                    fallback = ProxyStartResult(started = false, error = "ZalroNo startup timed out"),
                ) {
                    activity.connectZalrono(app, isRetryStartup)
                }
                
                // A failed proxy stops startup only in ZalroNo mode.
                if (zalrono && !zalronoStartResult.started) {
                    activity.showZalronoBlocked(zalronoStartResult.error)
                    return
                }
                
                activity.runStartupFlow(app, zalrono, selectedNode, zalronoStartResult)

            } catch (e: CancellationException) {
                activity.log("Startup paused for network proxy settings", false)
            } catch (e: Exception) {
                activity.log("Startup error: ${e.message}", true)
                Log.e("SplashActivity", "Startup error", e)

                if (zalrono) {
                    activity.showZalronoBlocked(e.message ?: "")
                } else if (activity.checkWebAssetsOrFail("Startup failed before resource package became available")) {
                    val app = activity.application as App
                    // This is null when the stored list has no game nodes, and it is still passed
                    // on.
                    val safeNode = app.nodeProvider.loadNodes().gameNodes.maxByOrNull { it.priority }
                    val safeAck = if (zalrono) false else activity.checkTunnelReachable(app, safeNode)
                    activity.launchMainActivity(safeNode, safeAck)
                }
            }
        }
}
