/*
 * Kotlin function object that takes a JsonBuilder and turns on lenient parsing; its single
 * INSTANCE configures the shared Json in ProxyStatusFormatter.
 */
package app.zalrono;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.json.JsonBuilder;
import kotlin.jvm.internal.Lambda;

public final class LenientJsonConfig extends Lambda implements Function1 {

    public final static LenientJsonConfig INSTANCE = new LenientJsonConfig(1);

    @Override
    public final Object invoke(Object obj) {
        JsonBuilder settings = (JsonBuilder) obj;
        Intrinsics.checkNotNullParameter(settings, "$this$Json");
        settings.setLenient(true);
        return Unit.INSTANCE;
    }

    /**
     * Arity is the parameter count passed to Lambda; INSTANCE uses 1.
     */
    public LenientJsonConfig(int arity) {
        super(arity);
    }
}
