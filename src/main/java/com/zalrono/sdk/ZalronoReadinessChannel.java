package com.zalrono.sdk;

import y4.b_2;

/**
 * The wire value, not the constant name, is the serialized form, so renaming a constant keeps the
 * wire format.
 */
public enum ZalronoReadinessChannel {
    BUSINESS("business"),
    WEBSOCKET("websocket");

    private static final y4.a_2 $ENTRIES = b_2.x0(values());

    private final String wireValue;

    public static y4.a_2 getEntries() {
        return $ENTRIES;
    }

    ZalronoReadinessChannel(String wireValue) {
        this.wireValue = wireValue;
    }

    public final String getWireValue() {
        return this.wireValue;
    }
}
