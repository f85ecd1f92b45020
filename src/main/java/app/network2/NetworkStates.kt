/*
 * Turns the connectivity service's view of the active network into a NetworkState and records it
 * in the process-wide fields on NetworkMonitor's companion. publishState compares a state with the
 * last one recorded and advances the generation when internet availability or the network handle
 * changes. It then returns that generation as the event id, together with what changed.
 */
package app.network2

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

object NetworkStates {

    fun currentState(context: Context): NetworkState {
        val manager = context.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return snapshotState(manager)
    }

    fun snapshotState(manager: ConnectivityManager): NetworkState {
        val network: Network? = manager.activeNetwork
        val capabilities = network?.let { manager.getNetworkCapabilities(it) }
        val hasInternet = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        val validated = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
        return NetworkState(
            hasInternet = hasInternet,
            handle = network?.networkHandle?.takeIf { hasInternet },
            validated = validated,
        )
    }

    fun publishState(state: NetworkState): NetworkChangeResult {
        synchronized(NetworkMonitor.lock) {
            val internetChanged = NetworkMonitor.initialized &&
                (NetworkMonitor.lastInternetFlag != state.hasInternet ||
                        NetworkMonitor.lastNetworkHandle != state.handle)
            val capabilityChanged = NetworkMonitor.initialized &&
                NetworkMonitor.lastCapabilityFlag != state.validated

            // The first call only records the state: both change flags stay false and the
            // generation is left alone. For example, a first call with internet and handle 5
            // returns changed false. A later call with handle 7 raises the generation by one and
            // returns changed true, while a validation-only change returns validationChanged true
            // with the same event id.
            if (!NetworkMonitor.initialized || internetChanged || capabilityChanged) {
                if (internetChanged) {
                    NetworkMonitor.currentGeneration = NetworkMonitor.generation.updateAndGet { it + 1 }
                }
                NetworkMonitor.initialized = true
                NetworkMonitor.lastInternetFlag = state.hasInternet
                NetworkMonitor.lastNetworkHandle = state.handle
                NetworkMonitor.lastCapabilityFlag = state.validated
            }

            return NetworkChangeResult(
                eventId = NetworkMonitor.currentGeneration,
                changed = internetChanged,
                validationChanged = capabilityChanged,
                state = state,
            )
        }
    }
}
