package app.tunnel

/** Where the tunnel link stands; heartbeats run only while CONNECTED. */
enum class TunnelState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
}
