package enrollment;

import json.Json;
import json.JsonFormat;

import helpers.Coroutines;

public final class JsonProvider {
    public final JsonFormat json;

    public JsonProvider() {
        // Json format configured by JsonConfig, with unknown keys ignored.
        Json json = Coroutines.createJson(JsonConfig.INSTANCE);
        this.json = json;
    }
}
