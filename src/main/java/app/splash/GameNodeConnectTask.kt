/*
 * Suspend wrapper that asks the splash activity whether the tunnel is reachable for an optional
 * game node.
 */
package app.splash

import com.lorvevel.club.App
import com.lorvevel.club.network.GameNode
import com.lorvevel.club.ui.SplashActivity

class GameNodeConnectTask(
    private val activity: SplashActivity,
    private val app: App,
    private val gameNode: GameNode?
) {
    suspend fun run(): Any? {
        return activity.checkTunnelReachable(app, gameNode)
    }
}
