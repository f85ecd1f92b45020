package com.zalrono.sdk;

import y4.b_2;

/**
 * User proxy modes; only the wire value is serialized, so constants may be renamed without
 * changing stored or sent data.
 */
public enum ZalronoUserProxyMode {
    PREFER_USER("prefer_user"),
    USER_ONLY("user_only"),
    DISABLED("disabled");

    private static final y4.a_2 $ENTRIES = b_2.x0(values());

    private final String wireValue;

    public static y4.a_2 getEntries() {
        return $ENTRIES;
    }

    ZalronoUserProxyMode(String wireValue) {
        this.wireValue = wireValue;
    }

    public final String getWireValue() {
        return this.wireValue;
    }
}
