package app.text;

import kotlinx.serialization.internal.StringSerializer;

/**
 * kotlinx-serialization's StringSerializer under the name the serializers use.
 */
public final class z0_2 {
    public static final StringSerializer a = StringSerializer.INSTANCE;

    private z0_2() {}
}
