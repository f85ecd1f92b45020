package enrollment;

import kotlinx.serialization.json.Json;

import helpers.Coroutines;

public final class JsonProvider {
    public final Json json;

    public JsonProvider() {
        // Json format configured by JsonConfig, with unknown keys ignored.
        Json json = Coroutines.createJson(JsonConfig.INSTANCE);
        this.json = json;
    }
}
