package com.zalrono.sdk

/**
 * Also pushes the refreshed config into proxy; if that update throws, no status is returned.
 */
internal suspend fun refreshUserSubscriptionProxyAsyncBody(
    config: ZalronoUserSubscriptionProxyConfig,
    store: ZalronoUserSubscriptionProxyStore?,
    proxy: ZalronoSdkProxy,
) = ZalronoSdk.refreshUserSubscriptionProxyConfig(
    config = config,
    store = store
).let { result ->
    // Apply the refreshed configuration to the running proxy before reporting the status.
    ZalronoSdk.updateUserSubscriptionProxy(
        proxy = proxy,
        userSubscriptionProxyConfig = result.config
    )
    result.status
}
