package w2;

import com.google.crypto.tink.util.Bytes;

/** Tink's Bytes, an immutable byte string compared by content, under the name the MAC code uses. */
public final class a_2 {
    private final Bytes bytes;

    private a_2(Bytes bytes) {
        this.bytes = bytes;
    }

    public static a_2 a(byte[] data) {
        return new a_2(Bytes.copyFrom(data));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof a_2 && bytes.equals(((a_2) other).bytes);
    }

    @Override
    public int hashCode() {
        return bytes.hashCode();
    }

    @Override
    public String toString() {
        return bytes.toString();
    }
}
