package app.text;

import kotlinx.serialization.internal.BooleanSerializer;

/**
 * kotlinx-serialization's BooleanSerializer under the name the serializers use.
 */
public final class f_2 {
    public static final BooleanSerializer a = BooleanSerializer.INSTANCE;

    private f_2() {}
}
