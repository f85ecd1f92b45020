package json;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectSerializer;

/**
 * kotlinx-serialization-json's JsonObject serializer under the name the enrollment serializer uses.
 */
public final class FingerprintSignalsSerializer {
    public static final KSerializer<JsonObject> INSTANCE = JsonObjectSerializer.INSTANCE;

    private FingerprintSignalsSerializer() {}
}
