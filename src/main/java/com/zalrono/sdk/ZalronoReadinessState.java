/*
 * Three readiness levels, READY, DEGRADED and UNAVAILABLE, which getEntries returns in declaration
 * order.
 */
package com.zalrono.sdk;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ZalronoReadinessState {
    READY,
    DEGRADED,
    UNAVAILABLE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
