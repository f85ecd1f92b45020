package u2;

import com.google.crypto.tink.proto.OutputPrefixType;

/** Tink's output prefix types under the name the MAC code uses. */
public final class t1_2 {
    public static final OutputPrefixType LEGACY = OutputPrefixType.LEGACY;

    private t1_2() {
    }
}
