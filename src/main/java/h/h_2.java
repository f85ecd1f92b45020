package h;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import i2.m_2;

/** A primitive set: entries by output prefix (a), the primary entry (b) and the monitoring annotations (d). */
public final class h_2 {
    public final ConcurrentMap<w2.a_2, List<m_2>> a;
    public final m_2 b;
    public final s2.a_2 d;

    public h_2(ConcurrentMap<w2.a_2, List<m_2>> entries, m_2 primary, s2.a_2 annotations) {
        this.a = entries;
        this.b = primary;
        this.d = annotations;
    }

    /** The entries whose output prefix is [prefix]. */
    public final List<m_2> n(byte[] prefix) {
        List<m_2> entries = a.get(w2.a_2.a(prefix));
        return entries == null ? Collections.emptyList() : entries;
    }
}
