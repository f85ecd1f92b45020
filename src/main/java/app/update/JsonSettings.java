package app.update;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Mode 0 passes the DialogEvent to Intrinsics.checkNotNullParameter and does nothing else. INSTANCE uses mode 1, which
 * sets c = true on the JSON builder.
 */
public final class JsonSettings extends Lambda implements Function1 {
    public static final JsonSettings INSTANCE = new JsonSettings(1);
    public final int mode;

    public JsonSettings(int i) {
        super(1);
        this.mode = i;
    }

    @Override
    public final Object invoke(Object p0) {
        Object unit = Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter((DialogEvent) p0, "it");
                return unit;
            default:
                kotlinx.serialization.json.JsonBuilder jsonbuilder = (kotlinx.serialization.json.JsonBuilder) p0;
                Intrinsics.checkNotNullParameter(jsonbuilder, "$this$Json");
                jsonbuilder.setIgnoreUnknownKeys(true);
                return unit;
        }
    }
}
