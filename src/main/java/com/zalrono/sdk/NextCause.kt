package com.zalrono.sdk

// Steps to the next throwable in a cause chain.
internal val nextCause: (Throwable) -> Throwable? = { it.cause }
