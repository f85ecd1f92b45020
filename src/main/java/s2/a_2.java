package s2;

import java.util.Map;

/** Monitoring annotations of a keyset. */
public final class a_2 {
    public final Map<String, String> a;

    public a_2(Map<String, String> entries) {
        this.a = entries;
    }
}
