package app.text;

import kotlinx.serialization.internal.LongSerializer;

/**
 * kotlinx-serialization's LongSerializer under the name the serializers use.
 */
public final class h0_2 {
    public static final LongSerializer a = LongSerializer.INSTANCE;

    private h0_2() {}
}
