package com.zalrono.sdk;

import y4.b_2;

/**
 * Readiness levels, with $ENTRIES built once from values() in declaration order.
 */
public enum ZalronoReadinessState {
    READY,
    DEGRADED,
    UNAVAILABLE;

    private static final y4.a_2 $ENTRIES = b_2.x0(values());

    public static y4.a_2 getEntries() {
        return $ENTRIES;
    }
}
