package com.zalrono.sdk;

import y4.b_2;

/**
 * Proxy modes, each serialized as its wire value rather than the constant name.
 */
public enum ZalronoSdkProxyMode {
    AUTO("auto"),
    HTTP_REVERSE_PROXY("http_reverse_proxy"),
    SOCKS5("socks5");

    private static final y4.a_2 $ENTRIES = b_2.x0(values());

    private final String wireValue;

    public static y4.a_2 getEntries() {
        return $ENTRIES;
    }

    ZalronoSdkProxyMode(String wireValue) {
        this.wireValue = wireValue;
    }

    public final String getWireValue() {
        return this.wireValue;
    }
}
