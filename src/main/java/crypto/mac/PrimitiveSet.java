package crypto.mac;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import com.google.crypto.tink.Key;
import com.google.crypto.tink.internal.MonitoringAnnotations;
import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.crypto.tink.util.Bytes;

/**
 * Tink's PrimitiveSet of the API that KeysetMac and MacKeyManager were written for (Tink 1.24 has
 * it no more): entries by output prefix, the primary entry and the monitoring annotations.
 */
public final class PrimitiveSet {
    public final ConcurrentMap<Bytes, List<Entry>> entries;
    public final Entry primary;
    public final MonitoringAnnotations annotations;

    public PrimitiveSet(ConcurrentMap<Bytes, List<Entry>> entries, Entry primary, MonitoringAnnotations annotations) {
        this.entries = entries;
        this.primary = primary;
        this.annotations = annotations;
    }

    /** The entries whose output prefix is [prefix]. */
    public final List<Entry> getPrimitive(byte[] prefix) {
        List<Entry> found = entries.get(Bytes.copyFrom(prefix));
        return found == null ? Collections.emptyList() : found;
    }

    /** One entry: its primitive, output prefix, prefix type, key id and key. */
    public static final class Entry {
        public final Object primitive;
        public final byte[] identifier;
        public final OutputPrefixType outputPrefixType;
        public final int keyId;
        public final Key key;

        public Entry(Object primitive, byte[] identifier, OutputPrefixType outputPrefixType, int keyId, Key key) {
            this.primitive = primitive;
            this.identifier = identifier;
            this.outputPrefixType = outputPrefixType;
            this.keyId = keyId;
            this.key = key;
        }
    }
}
