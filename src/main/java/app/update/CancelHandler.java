package app.update;

/**
 * Invoked with a Throwable, which is ignored. In every mode it calls cancel() on the stored call once
 * and returns the unit value.
 */
public final class CancelHandler extends e5.j_2 implements d5.l_2 {
    public final int mode;
    public final okhttp3.Call call;

    public CancelHandler(okhttp3.Call call, int mode) {
        super(1);
        this.mode = mode;
        this.call = call;
    }

    @Override
    public final Object invoke(Object cause) {
        Object unit = r4.v_2.a;
        okhttp3.Call call = this.call;
        switch (this.mode) {
            case 0:
                Throwable th = (Throwable) cause;
                switch (this.mode) {
                    case 0:
                        call.cancel();
                        break;
                    default:
                        call.cancel();
                        break;
                }
                return unit;
            default:
                Throwable th2 = (Throwable) cause;
                switch (this.mode) {
                    case 0:
                        call.cancel();
                        break;
                    default:
                        call.cancel();
                        break;
                }
                return unit;
        }
    }

}
