package app.json;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitiveSerializer;

/**
 * kotlinx-serialization-json members under the names the proxy status formatter uses.
 */
public final class JsonUtils {
    public static final SerialDescriptor primitiveDescriptor = JsonPrimitiveSerializer.INSTANCE.getDescriptor();

    private JsonUtils() {}

    /** jsonObject: the element as an object, or IllegalArgumentException. */
    public static JsonObject asObject(JsonElement element) {
        return JsonElementKt.getJsonObject(element);
    }
}
