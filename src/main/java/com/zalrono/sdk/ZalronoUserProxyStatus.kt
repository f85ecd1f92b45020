/*
 * Reports a snapshot of the user proxy's mode, its active node, node counts, subscription usage,
 * refresh times and last error. It also works out an availability verdict from these values.
 */
package com.zalrono.sdk

/**
 * Availability is computed from usableNodeCount on each read: 3 gives USABLE, while 0 or less
 * gives UNAVAILABLE. It lives in the class body, so it takes no part in equals, hashCode or copy.
 */
data class ZalronoUserProxyStatus(
    val enabled: Boolean,
    val mode: ZalronoUserProxyMode,
    val effectiveSource: String,
    val fallbackReason: String?,
    val activeNodeId: String?,
    val activeProtocol: String?,
    val usableNodeCount: Int,
    val healthyNodeCount: Int,
    val failedNodeCount: Int,
    val nodeCandidateCount: Int,
    val filteredNodeCount: Int,
    val subscriptionUsage: ZalronoUserSubscriptionUsage?,
    val lastRefreshAt: Long?,
    val nextRefreshAt: Long?,
    val lastError: ZalronoSdkStartupDiagnostic?,
) {
    /** Usable while the subscription has nodes of an allowed protocol. */
    val availability: ZalronoAvailability
        get() = if (usableNodeCount > 0) ZalronoAvailability.USABLE else ZalronoAvailability.UNAVAILABLE
}
