package app.text;

import kotlinx.serialization.internal.GeneratedSerializer;

/**
 * kotlinx-serialization's GeneratedSerializer under the name the serializers implement.
 */
public interface w_2 extends GeneratedSerializer {
}
