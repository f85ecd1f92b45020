package app.network2

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/** Any change of the default network makes the monitor take a new snapshot. */
class NetworkMonitorCallback(private val monitor: NetworkMonitor) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) = monitor.refreshState()

    override fun onLost(network: Network) = monitor.refreshState()

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) = monitor.refreshState()
}
