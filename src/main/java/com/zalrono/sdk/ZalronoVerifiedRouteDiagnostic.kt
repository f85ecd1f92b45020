/*
 * Describes a route diagnostic for one address code and readiness channel, whose value identity is
 * those two plus the candidate count and selected entry id. Three further counts can be set only
 * through the secondary constructor and are read-only from outside; the four-argument constructor
 * leaves them at zero.
 */
package com.zalrono.sdk

data class ZalronoVerifiedRouteDiagnostic(
    val addressCode: String,
    val channel: ZalronoReadinessChannel,
    val candidateCount: Int,
    val selectedEntryId: String?,
) {
    // Kept outside the primary constructor, so equals, hashCode, toString and copy ignore these counts.
    private var manifestCandidateCountValue: Int = 0
    private var l4TerminalCountValue: Int = 0
    private var businessTerminalCountValue: Int = 0

    val manifestCandidateCount: Int
        get() = manifestCandidateCountValue

    val l4TerminalCount: Int
        get() = l4TerminalCountValue

    val businessTerminalCount: Int
        get() = businessTerminalCountValue

    /**
     * Delegates to the primary constructor first, then overwrites the zero defaults. copy() goes
     * through the primary constructor, so a copy resets all three counts to zero.
     */
    constructor(
        addressCode: String,
        channel: ZalronoReadinessChannel,
        candidateCount: Int,
        selectedEntryId: String?,
        manifestCandidateCountValue: Int,
        l4TerminalCountValue: Int,
        businessTerminalCountValue: Int,
    ) : this(addressCode, channel, candidateCount, selectedEntryId) {
        this.manifestCandidateCountValue = manifestCandidateCountValue
        this.l4TerminalCountValue = l4TerminalCountValue
        this.businessTerminalCountValue = businessTerminalCountValue
    }
}
