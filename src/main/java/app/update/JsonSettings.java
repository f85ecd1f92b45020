package app.update;

/**
 * Mode 0 passes the DialogEvent to checkNotNullParameter and does nothing else. INSTANCE uses mode 1, which
 * sets ignoreUnknownKeys = true on the JSON builder.
 */
public final class JsonSettings extends e5.j_2 implements d5.l_2 {
    public static final JsonSettings INSTANCE = new JsonSettings(1);
    public final int mode;

    public JsonSettings(int mode) {
        super(1);
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object value) {
        Object unit = r4.v_2.a;
        switch (this.mode) {
            case 0:
                y4.b_2.R("it", (DialogEvent) value);
                return unit;
            default:
                kotlinx.serialization.json.JsonBuilder builder = (kotlinx.serialization.json.JsonBuilder) value;
                y4.b_2.R("$this$Json", builder);
                builder.setIgnoreUnknownKeys(true);
                return unit;
        }
    }
}
