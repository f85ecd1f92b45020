package app.network2

/** What NetworkStates.publishState made of a state; the event id is the network generation. */
data class NetworkChangeResult(
    val eventId: Long,
    val changed: Boolean,
    val validationChanged: Boolean,
    val state: NetworkState,
)
