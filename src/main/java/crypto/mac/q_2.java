package crypto.mac;

import com.google.crypto.tink.mac.MacKey;

/** A Tink MacKey as a key of a primitive set: b() its output prefix, c() its parameters. */
public final class q_2 extends i2.b_2 {
    public final MacKey key;

    public q_2(MacKey key) {
        this.key = key;
    }

    public final w2.a_2 b() {
        return w2.a_2.a(key.getOutputPrefix().toByteArray());
    }

    public final Object c() {
        return key.getParameters();
    }
}
