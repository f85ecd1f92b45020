/*
 * Enum of two constants, each paired with a lowercase wire string that getWireValue returns;
 * getEntries exposes them as Kotlin EnumEntries built once from values().
 */
package com.zalrono.sdk;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ZalronoReadinessChannel {
    BUSINESS("business"),
    WEBSOCKET("websocket");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final String wireValue;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    ZalronoReadinessChannel(String wireValue) {
        this.wireValue = wireValue;
    }

    public final String getWireValue() {
        return this.wireValue;
    }
}
