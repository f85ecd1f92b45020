package app.network2

/** What NetworkStates.publishState made of a state; the generation is the network event id. */
data class NetworkChangeResult(
    val generation: Long,
    val changed: Boolean,
    val capabilityChanged: Boolean,
    val state: NetworkState,
) {
    val eventId: Long get() = generation
    val id: Long get() = generation
    val validationChanged: Boolean get() = capabilityChanged
}
