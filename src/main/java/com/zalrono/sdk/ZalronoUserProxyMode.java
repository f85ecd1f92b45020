/*
 * Three user proxy modes, each paired with the snake_case wire string from getWireValue, the
 * lowercase form of its name; getEntries keeps declaration order.
 */
package com.zalrono.sdk;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ZalronoUserProxyMode {
    PREFER_USER("prefer_user"),
    USER_ONLY("user_only"),
    DISABLED("disabled");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final String wireValue;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    ZalronoUserProxyMode(String wireValue) {
        this.wireValue = wireValue;
    }

    public final String getWireValue() {
        return this.wireValue;
    }
}
