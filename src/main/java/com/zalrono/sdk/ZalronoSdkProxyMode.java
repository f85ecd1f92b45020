/*
 * Three proxy modes, each paired with a snake_case wire string returned by getWireValue that is
 * the lowercase form of its constant name; getEntries lists them in declaration order.
 */
package com.zalrono.sdk;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ZalronoSdkProxyMode {
    AUTO("auto"),
    HTTP_REVERSE_PROXY("http_reverse_proxy"),
    SOCKS5("socks5");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final String wireValue;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    ZalronoSdkProxyMode(String wireValue) {
        this.wireValue = wireValue;
    }

    public final String getWireValue() {
        return this.wireValue;
    }
}
