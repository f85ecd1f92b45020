package com.zalrono.sdk

// Steps to the next throwable in a cause chain.
private val isEntrySyncEntitlementRevokedCause: (Throwable) -> Throwable? = { it.cause }
