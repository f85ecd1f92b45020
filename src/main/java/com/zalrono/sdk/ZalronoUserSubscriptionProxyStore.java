/*
 * Contract for saving, loading and clearing a single configuration JSON string.
 */
package com.zalrono.sdk;

public interface ZalronoUserSubscriptionProxyStore {
    void clear();

    String load();

    void save(String configJson);
}
