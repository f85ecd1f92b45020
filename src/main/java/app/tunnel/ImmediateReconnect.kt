/*
 * Starts the manager's reconnectLoop right away and adds no delay of its own.
 */
package app.tunnel

internal suspend fun immediateReconnect(manager: TunnelManager) {
    manager.reconnectLoop()
}
