package com.zalrono.sdk

/** Whether a user subscription offers nodes to route through. */
enum class ZalronoAvailability {
    USABLE,
    UNAVAILABLE,
}
