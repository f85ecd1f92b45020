/*
 * Groups the subscription status strings as constants on a singleton whose constructor is private;
 * each value is a lowercase snake_case string.
 */
package com.zalrono.sdk;

public final class ZalronoUserSubscriptionStatuses {

    public static final String ACTIVE = "active";

    public static final String EXPIRED = "expired";

    /**
     * The only instance; the class holds no per-instance state.
     */
    public static final ZalronoUserSubscriptionStatuses INSTANCE = new ZalronoUserSubscriptionStatuses();

    public static final String NOT_PROVIDED = "not_provided";

    public static final String TRAFFIC_EXHAUSTED = "traffic_exhausted";

    public static final String UNKNOWN = "unknown";

    public static final String UNSUPPORTED_FORMAT = "unsupported_format";

    private ZalronoUserSubscriptionStatuses() {
    }
}
