/*
 * Tracks the device's default network and publishes each distinct NetworkState through a LiveData.
 * Construction registers a default-network callback and takes a first snapshot. updateState drops
 * repeated states and anything that arrives after unregister, checking both under the instance
 * lock. The companion holds a process-wide generation and the last-seen flags, which
 * NetworkStates.publishState reads and advances under its own lock.
 */
package app.network2

import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicLong

class NetworkMonitor(context: Context) {

    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val stateLiveData = MutableLiveData<NetworkState>()
    private var state: NetworkState? = null
    /**
     * Starts true because init registers the callback right away. unregister sets it false once,
     * and updateState ignores all input after that.
     */
    private var registered = true
    val isActive: Boolean get() = registered
    private val callback = NetworkMonitorCallback(this)

    init {
        connectivityManager.registerDefaultNetworkCallback(callback)
        refreshState()
    }

    fun unregister() {
        synchronized(this) {
            if (!registered) return
            registered = false
            runCatching { connectivityManager.unregisterNetworkCallback(callback) }
        }
    }

    fun updateState(newState: NetworkState) {
        synchronized(this) {
            if (!registered || state == newState) return
            state = newState
            // postValue can be called from any thread, and LiveData delivers the value later on
            // the main thread.
            stateLiveData.postValue(newState)
        }
    }

    fun refreshState() {
        updateState(NetworkStates.snapshotState(connectivityManager))
    }

    companion object {
        /** No published generation is 0, so this id never matches a real network event. */
        const val INITIAL_EVENT_ID = 0L

        /**
         * Seeded from uptime in milliseconds but at least 1, so generations stay above
         * INITIAL_EVENT_ID. publishState raises it by one for each internet change.
         */
        internal val generation = AtomicLong(
            SystemClock.elapsedRealtime().coerceAtLeast(1L)
        )

        internal val lock = Any()
        internal var initialized = false
        internal var lastInternetFlag = false
        internal var lastNetworkHandle: Long? = null
        internal var lastCapabilityFlag = false

        @Volatile
        var currentGeneration: Long = generation.get()
    }
}
