package app.update;

/**
 * Mode 0 passes the DialogEvent to y4.b_2.R and does nothing else. INSTANCE uses mode 1, which
 * sets c = true on the JSON builder.
 */
public final class JsonSettings extends e5.j_2 implements d5.l_2 {
    public static final JsonSettings INSTANCE = new JsonSettings(1);
    public final int mode;

    public JsonSettings(int i) {
        super(1);
        this.mode = i;
    }

    @Override
    public final Object invoke(Object p0) {
        Object unit = r4.v_2.a;
        switch (this.mode) {
            case 0:
                y4.b_2.R("it", (DialogEvent) p0);
                return unit;
            default:
                kotlinx.serialization.json.JsonBuilder jsonbuilder = (kotlinx.serialization.json.JsonBuilder) p0;
                y4.b_2.R("$this$Json", jsonbuilder);
                jsonbuilder.setIgnoreUnknownKeys(true);
                return unit;
        }
    }
}
