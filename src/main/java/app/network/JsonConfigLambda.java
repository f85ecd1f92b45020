package app.network;

import kotlin.jvm.functions.Function1;
import lambdas.KotlinLambda;
import core.KotlinUnit;
import intrinsics.KotlinIntrinsics;
import kotlinx.serialization.json.JsonBuilder;

/**
 * Configures a JsonBuilder. Lenient mode lets the parser accept non-strict JSON such as unquoted
 * strings.
 */
public final class JsonConfigLambda extends KotlinLambda implements Function1 {
    public static final JsonConfigLambda INSTANCE = new JsonConfigLambda(1);

    public JsonConfigLambda(int size) {
        super(size);
    }

    @Override
    public final Object invoke(Object obj) {
        JsonBuilder builder = (JsonBuilder) obj;
        KotlinIntrinsics.checkNotNullParameter("$this$Json", builder);
        builder.setLenient(true);

        return KotlinUnit.INSTANCE;
    }
}
