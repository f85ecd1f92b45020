package app.serialization;

import kotlin.jvm.functions.Function1;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

/**
 * The Json builder function under the name the proxy status formatter calls it by.
 */
public final class Coroutines {
    private Coroutines() {}

    /** Json { builder } from the default configuration. */
    public static Json createJson(Function1 builder) {
        return JsonKt.Json(Json.Default, builder);
    }
}
