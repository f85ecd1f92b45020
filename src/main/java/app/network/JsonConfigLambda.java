/*
 * Builder block for a kotlinx.serialization Json instance, shared through INSTANCE, whose only
 * setting is lenient parsing.
 */
package app.network;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.json.JsonBuilder;

public final class JsonConfigLambda extends Lambda implements Function1 {
    public static final JsonConfigLambda INSTANCE = new JsonConfigLambda(1);

    public JsonConfigLambda(int size) {
        super(size);
    }

    @Override
    public final Object invoke(Object obj) {
        JsonBuilder builder = (JsonBuilder) obj;
        Intrinsics.checkNotNullParameter(builder, "$this$Json");
        // Lenient mode lets the parser accept input that strict JSON rejects, such as unquoted
        // keys or string values.
        builder.setLenient(true);

        return Unit.INSTANCE;
    }
}
