/*
 * Two fallback choices, each paired with the lowercase wire string from getWireValue; getEntries
 * lists them as Kotlin EnumEntries in declaration order.
 */
package com.zalrono.sdk;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ZalronoUserProxyFallback {
    ZALRONO_ENTRIES("zalrono_entries"),
    FAIL_CLOSED("fail_closed");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final String wireValue;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    ZalronoUserProxyFallback(String wireValue) {
        this.wireValue = wireValue;
    }

    public final String getWireValue() {
        return this.wireValue;
    }
}
