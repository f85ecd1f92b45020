package app.tunnel

import app.crypto.SecureChannel
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The tunnel to a game node's tunnel port: the encrypted link, the mux over it, the local proxy on
 * 127.0.0.1:18080 that carries the page's traffic, the heartbeat and the reconnects.
 */
class TunnelManager(val host: String, val port: Int) {
    @Volatile
    var state = TunnelState.DISCONNECTED

    @Volatile
    var networkAvailable = true

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val mux = TunnelMux()
    var localProxyServer: LocalProxyServer? = null

    @Volatile
    var connection: TunnelConnection? = null

    var monitorJob: Job? = null
        private set
    private var reconnectJob: Job? = null

    init {
        mux.listener = { e ->
            TunnelLog.log("TunnelManager", "Link lost: ${e.message}")
            scope.launch { scheduledReconnect(this@TunnelManager) }
        }
    }

    fun notifyStateChanged() {
        TunnelLog.log("TunnelManager", "State: $state")
    }

    /** Opens the link and the local proxy; false when either fails, and then this manager is spent. */
    suspend fun connect(): Boolean = try {
        open()
        localProxyServer = LocalProxyServer(mux).apply { start() }
        startMonitor()
        true
    } catch (e: Exception) {
        TunnelLog.log("TunnelManager", "Connect failed: $e")
        scope.cancel()
        connection?.client?.close()
        state = TunnelState.DISCONNECTED
        notifyStateChanged()
        false
    }

    /** TCP, the handshake, then the mux's read loop on the new link. */
    @Suppress("UNCHECKED_CAST")
    private suspend fun open() {
        state = TunnelState.CONNECTING
        notifyStateChanged()
        val socket = Socket()
        val link = try {
            withContext(Dispatchers.IO) {
                socket.connect(InetSocketAddress(host, port), 10_000)
                TunnelConnection(socket, FrameQueue(socket), SecureChannel()).also {
                    launch(block = TunnelHandshake(it, "acme-tunnel-v1", 0, 0, null) as suspend CoroutineScope.() -> Unit)
                }
            }
        } catch (e: Exception) {
            socket.close()
            throw e
        }
        socket.soTimeout = 0
        val old = connection
        connection = link
        mux.start(link, scope)
        old?.client?.close()
        state = TunnelState.CONNECTED
        notifyStateChanged()
    }

    suspend fun reconnect() = immediateReconnect(this)

    /**
     * Drops the heartbeat and opens the link again, every 2 s while the network is there, then
     * restarts the heartbeat. Callers share one running loop.
     */
    suspend fun reconnectLoop() {
        val running = synchronized(this) {
            reconnectJob?.takeIf { it.isActive } ?: scope.launch {
                stopHeartbeat()
                state = TunnelState.DISCONNECTED
                notifyStateChanged()
                val startTime = System.currentTimeMillis()
                while (state != TunnelState.CONNECTED) {
                    if (networkAvailable) {
                        try {
                            open()
                        } catch (e: Exception) {
                            TunnelLog.log("TunnelManager", "Reconnect failed: $e")
                            state = TunnelState.DISCONNECTED
                            delay(2_000L)
                        }
                    } else {
                        delay(2_000L)
                    }
                }
                TunnelLog.log("TunnelManager", "Reconnected after ${System.currentTimeMillis() - startTime} ms")
                startMonitor()
            }.also { reconnectJob = it }
        }
        running.join()
    }

    suspend fun onAppForeground() = foregroundPing(this)

    /** (Re)starts the heartbeat. */
    fun startMonitor() {
        synchronized(this) {
            monitorJob?.cancel()
            monitorJob = scope.launch { heartbeatLoop(this@TunnelManager) }
        }
    }

    fun stopHeartbeat() {
        synchronized(this) {
            monitorJob?.cancel()
            monitorJob = null
        }
    }
}
