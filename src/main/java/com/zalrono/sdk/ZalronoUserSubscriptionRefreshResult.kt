/*
 * Pairs a subscription proxy config with a user proxy status as one internal value.
 */
package com.zalrono.sdk

internal data class ZalronoUserSubscriptionRefreshResult(
    val status: ZalronoUserProxyStatus,
    val config: ZalronoUserSubscriptionProxyConfig
)
