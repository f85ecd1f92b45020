package app.text;

import kotlinx.serialization.internal.IntSerializer;

/**
 * kotlinx-serialization's IntSerializer under the name the serializers use.
 */
public final class b0_2 {
    public static final IntSerializer a = IntSerializer.INSTANCE;

    private b0_2() {}
}
