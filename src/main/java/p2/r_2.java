package p2;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

/**
 * Library statics under the names the code calls them by.
 */
public final class r_2 {
    private r_2() {}

    /** Tink's MonitoringUtil.DO_NOTHING_LOGGER. */
    public static final c1.d_2 a = new c1.d_2() {
    };

    /** Tink's MonitoringUtil.getMonitoringKeysetInfo: what a monitoring client is told of a keyset. */
    public static s2.a_2 g(h.h_2 primitives) {
        return primitives.d;
    }
}
