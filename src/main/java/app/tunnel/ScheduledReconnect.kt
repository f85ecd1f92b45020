/*
 * Runs the manager's reconnectLoop directly and adds no delay or scheduling itself.
 */
package app.tunnel

internal suspend fun scheduledReconnect(manager: TunnelManager) {
    manager.reconnectLoop()
}
