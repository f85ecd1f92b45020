package p2;

import java.util.concurrent.atomic.AtomicReference;

/** The monitoring registry (Tink's MutableMonitoringRegistry): b the global one, c the client that does nothing. */
public final class g_2 {
    public static final g_2 b = new g_2();
    public static final f_2 c = new f_2() {
    };
    public final AtomicReference<f_2> a = new AtomicReference<>();
}
