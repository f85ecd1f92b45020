package i2;

import com.google.crypto.tink.proto.OutputPrefixType;

/** One entry of a primitive set: its primitive, output prefix, prefix type, key id and key. */
public final class m_2 {
    public final Object b;
    public final byte[] c;
    public final OutputPrefixType e;
    public final int f;
    public final b_2 h;

    public m_2(Object primitive, byte[] prefix, OutputPrefixType prefixType, int keyId, b_2 key) {
        this.b = primitive;
        this.c = prefix;
        this.e = prefixType;
        this.f = keyId;
        this.h = key;
    }
}
