package app.update;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Invoked with a Throwable, which is ignored. In every mode it calls d() on the stored call once
 * and returns the unit value.
 */
public final class CancelHandler extends Lambda implements Function1 {
    public final int mode;
    public final okhttp3.Call call;

    public CancelHandler(okhttp3.Call httpcall, int i) {
        super(1);
        this.mode = i;
        this.call = httpcall;
    }

    @Override
    public final Object invoke(Object p0) {
        Object unit = Unit.INSTANCE;
        okhttp3.Call httpcallbase = this.call;
        switch (this.mode) {
            case 0:
                Throwable th = (Throwable) p0;
                switch (this.mode) {
                    case 0:
                        httpcallbase.cancel();
                        break;
                    default:
                        httpcallbase.cancel();
                        break;
                }
                return unit;
            default:
                Throwable th2 = (Throwable) p0;
                switch (this.mode) {
                    case 0:
                        httpcallbase.cancel();
                        break;
                    default:
                        httpcallbase.cancel();
                        break;
                }
                return unit;
        }
    }

}
