/*
 * Wraps a coroutine Job privately, so holders can only cancel it.
 */
package com.zalrono.sdk

import kotlinx.coroutines.Job

data class ZalronoUserProxyRefreshLease(
    private val job: Job,
) {
    fun cancel() {
        job.cancel()
    }
}
