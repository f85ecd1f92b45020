/*
 * Carries a subscription response body together with three optional string fields, each of which
 * may be null.
 */
package com.zalrono.sdk

internal data class ZalronoSubscriptionHttpResult(
    val body: String,
    val subscriptionUserinfo: String?,
    val profileUpdateInterval: String?,
    val profileWebPageUrl: String?,
)
