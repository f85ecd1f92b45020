/*
 * Holds subscription traffic, quota and expiry figures as an immutable value; every field except
 * status is nullable, so readers must handle absent values.
 */
package com.zalrono.sdk

data class ZalronoUserSubscriptionUsage(
    val uploadBytes: Long?,
    val downloadBytes: Long?,
    val usedBytes: Long?,
    val totalBytes: Long?,
    val remainingBytes: Long?,
    val expireUnix: Long?,
    val expiresAt: String?,
    val status: String,
    val profileUpdateIntervalHours: Long?,
    val profileWebPageUrl: String?,
    val source: String?,
)
