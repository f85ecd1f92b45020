/*
 * Immutable record of one route event's timing, outcome, error and retry details; as a data class
 * it compares by value.
 */
package com.zalrono.sdk

data class ZalronoSdkRouteEvent(val traceId: Long, val timestampEpochMs: Long, val channel: String, val candidateId: String, val entrySource: String, val phase: String, val durationMs: Long, val outcome: String, val requestBodySent: Boolean, val failoverReason: String?, val errorCode: String?, val retryable: Boolean, val retryAfter: String?, val entrySwitched: Boolean)
