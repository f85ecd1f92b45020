package com.zalrono.sdk;

import y4.b_2;

/**
 * Fallback choices; the wire value is the serialized form, independent of the constant name.
 */
public enum ZalronoUserProxyFallback {
    ZALRONO_ENTRIES("zalrono_entries"),
    FAIL_CLOSED("fail_closed");

    private static final y4.a_2 $ENTRIES = b_2.x0(values());

    private final String wireValue;

    public static y4.a_2 getEntries() {
        return $ENTRIES;
    }

    ZalronoUserProxyFallback(String wireValue) {
        this.wireValue = wireValue;
    }

    public final String getWireValue() {
        return this.wireValue;
    }
}
