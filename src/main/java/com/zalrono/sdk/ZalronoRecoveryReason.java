/*
 * Seven recovery triggers, each mapped to a snake_case wire string that getWireValue returns. Each
 * string is the lowercase form of its constant name, and getEntries lists the constants in
 * declaration order.
 */
package com.zalrono.sdk;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ZalronoRecoveryReason {
    STARTUP("startup"),
    CONNECTION_ATTEMPT("connection_attempt"),
    ROUTE_UNAVAILABLE("route_unavailable"),
    WEBSOCKET_STALLED("websocket_stalled"),
    NETWORK_CHANGED("network_changed"),
    FOREGROUND("foreground"),
    MANUAL("manual");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final String wireValue;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    ZalronoRecoveryReason(String wireValue) {
        this.wireValue = wireValue;
    }

    public final String getWireValue() {
        return this.wireValue;
    }
}
