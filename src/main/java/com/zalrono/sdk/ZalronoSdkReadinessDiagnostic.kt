/*
 * Carries the outcome of a readiness check: timing, recovery flags, lists of ready and unavailable
 * address codes, channel state, errors with retry hints, and route events. Only the primary
 * constructor fields take part in data-class equality, hashing, copy and toString. The longer
 * secondary constructor also fills maintenance, probe-scheduling and route-generation fields,
 * which anyone can read but only the class can set. When the primary constructor is used, those
 * extra fields keep their defaults of null, zero, false or an empty list.
 */
package com.zalrono.sdk

data class ZalronoSdkReadinessDiagnostic(
    val elapsedMs: Long,
    val recoveryReason: ZalronoRecoveryReason,
    val readyAddressCodes: List<String>,
    val unavailableAddressCodes: List<String>,
    val refreshTriggered: Boolean,
    val recoverySucceeded: Boolean,
    val entrySwitched: Boolean,
    val channel: ZalronoReadinessChannel,
    val channelReady: Boolean,
    val webSocketReady: Boolean,
    val failurePhase: String?,
    val errorCode: String?,
    val retryable: Boolean,
    val retryAfter: String?,
    val events: List<ZalronoSdkRouteEvent>,
) {
    /**
     * Declared outside the primary constructor, so it is left out of equals, hashCode and
     * toString, and copy() returns it as an empty list.
     */
    var verifiedRoutes: List<ZalronoVerifiedRouteDiagnostic> = emptyList()
        private set

    /**
     * Delegates to the primary constructor first, which runs every property initializer, including
     * the defaults declared below; only then does this body assign the supplied values.
     */
    constructor(
        elapsedMs: Long,
        recoveryReason: ZalronoRecoveryReason,
        readyAddressCodes: List<String>,
        unavailableAddressCodes: List<String>,
        refreshTriggered: Boolean,
        recoverySucceeded: Boolean,
        entrySwitched: Boolean,
        channel: ZalronoReadinessChannel,
        channelReady: Boolean,
        webSocketReady: Boolean,
        failurePhase: String?,
        errorCode: String?,
        retryable: Boolean,
        retryAfter: String?,
        events: List<ZalronoSdkRouteEvent>,
        manifestGeneration: String?,
        networkEpoch: Long,
        routeKey: String?,
        manifestCandidateCount: Int,
        l4AttemptedCount: Int,
        businessAttemptedCount: Int,
        connectionCandidateCount: Int,
        maintenanceInFlight: Boolean,
        maintenanceGeneration: Long,
        maintenanceNetworkEpoch: Long,
        lastProbeCycleStartedAtMs: Long?,
        lastProbeCycleCompletedAtMs: Long?,
        lastEntryVersionCheckAtMs: Long?,
        nextProbeDueInMs: Long?,
        nextEntryRefreshDueInMs: Long?,
        routeGeneration: Long,
        verifiedRoutes: List<ZalronoVerifiedRouteDiagnostic>,
    ) : this(
        elapsedMs = elapsedMs,
        recoveryReason = recoveryReason,
        readyAddressCodes = readyAddressCodes,
        unavailableAddressCodes = unavailableAddressCodes,
        refreshTriggered = refreshTriggered,
        recoverySucceeded = recoverySucceeded,
        entrySwitched = entrySwitched,
        channel = channel,
        channelReady = channelReady,
        webSocketReady = webSocketReady,
        failurePhase = failurePhase,
        errorCode = errorCode,
        retryable = retryable,
        retryAfter = retryAfter,
        events = events,
    ) {
        // These assignments override the initializers at the bottom of the class, because those
        // initializers have already run by the time the secondary constructor body executes.
        this.manifestGeneration = manifestGeneration
        this.networkEpoch = networkEpoch
        this.routeKey = routeKey
        this.manifestCandidateCount = manifestCandidateCount
        this.l4AttemptedCount = l4AttemptedCount
        this.businessAttemptedCount = businessAttemptedCount
        this.connectionCandidateCount = connectionCandidateCount
        this.maintenanceInFlight = maintenanceInFlight
        this.maintenanceGeneration = maintenanceGeneration
        this.maintenanceNetworkEpoch = maintenanceNetworkEpoch
        this.lastProbeCycleStartedAtMs = lastProbeCycleStartedAtMs
        this.lastProbeCycleCompletedAtMs = lastProbeCycleCompletedAtMs
        this.lastEntryVersionCheckAtMs = lastEntryVersionCheckAtMs
        this.nextProbeDueInMs = nextProbeDueInMs
        this.nextEntryRefreshDueInMs = nextEntryRefreshDueInMs
        this.routeGeneration = routeGeneration
        this.verifiedRoutes = verifiedRoutes
    }

    /**
     * Like every field from here down, it stays at its default when the primary constructor is
     * used, and data-class equality and copy ignore it.
     */
    var manifestGeneration: String? = null
        private set

    var networkEpoch: Long = 0
        private set

    var routeKey: String? = null
        private set

    var manifestCandidateCount: Int = 0
        private set

    var l4AttemptedCount: Int = 0
        private set

    var businessAttemptedCount: Int = 0
        private set

    var connectionCandidateCount: Int = 0
        private set

    var maintenanceInFlight: Boolean = false
        private set

    var maintenanceGeneration: Long = 0
        private set

    var maintenanceNetworkEpoch: Long = 0
        private set

    var lastProbeCycleStartedAtMs: Long? = null
        private set

    var lastProbeCycleCompletedAtMs: Long? = null
        private set

    var lastEntryVersionCheckAtMs: Long? = null
        private set

    /**
     * Null is the default for this field and for the other nullable time fields, so a null reading
     * cannot tell an unset value from one passed in as null.
     */
    var nextProbeDueInMs: Long? = null
        private set

    var nextEntryRefreshDueInMs: Long? = null
        private set

    var routeGeneration: Long = 0
        private set
}
