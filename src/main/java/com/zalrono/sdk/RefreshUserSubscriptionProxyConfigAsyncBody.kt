/*
 * Refreshes the user subscription proxy config but returns only its status; no running proxy is
 * updated.
 */
package com.zalrono.sdk

internal suspend fun refreshUserSubscriptionProxyConfigAsyncBody(
    config: ZalronoUserSubscriptionProxyConfig,
    store: ZalronoUserSubscriptionProxyStore?,
) = ZalronoSdk.refreshUserSubscriptionProxyConfig(
    config = config,
    store = store
).status
