package com.zalrono.sdk

// Steps to the next throwable in a cause chain.
private val isEntrySyncTransportFailureCause: (Throwable) -> Throwable? = { it.cause }
