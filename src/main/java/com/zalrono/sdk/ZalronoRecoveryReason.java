package com.zalrono.sdk;

import y4.b_2;

/**
 * Each reason carries a fixed wire value. Changing a value changes what is serialized, while
 * renaming a constant does not.
 */
public enum ZalronoRecoveryReason {
    STARTUP("startup"),
    CONNECTION_ATTEMPT("connection_attempt"),
    ROUTE_UNAVAILABLE("route_unavailable"),
    WEBSOCKET_STALLED("websocket_stalled"),
    NETWORK_CHANGED("network_changed"),
    FOREGROUND("foreground"),
    MANUAL("manual");

    private static final y4.a_2 $ENTRIES = b_2.x0(values());

    private final String wireValue;

    public static y4.a_2 getEntries() {
        return $ENTRIES;
    }

    ZalronoRecoveryReason(String wireValue) {
        this.wireValue = wireValue;
    }

    public final String getWireValue() {
        return this.wireValue;
    }
}
