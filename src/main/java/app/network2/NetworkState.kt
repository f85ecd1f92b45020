package app.network2

/** The default network as NetworkStates.snapshotState sees it; handle is null without internet. */
data class NetworkState(
    val hasInternet: Boolean,
    val handle: Long?,
    val validated: Boolean,
) {
    @JvmField
    val connected: Boolean = hasInternet
}
