/*
 * Wraps an OkHttp call in a Kotlin one-argument function object, so that code taking a Function1
 * callback with a failure cause can abort the request through it.
 */
package app.update;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Invoked with a Throwable, which is ignored. In every mode it calls cancel() on the stored call once
 * and returns the unit value.
 */
public final class CancelHandler extends Lambda implements Function1 {
    /**
     * Chooses a branch in invoke, but both branches do the same thing, so any int value gives the
     * same result.
     */
    public final int mode;
    public final okhttp3.Call call;

    public CancelHandler(okhttp3.Call call, int mode) {
        // Arity 1 tells the Kotlin Lambda base that invoke takes one argument.
        super(1);
        this.mode = mode;
        this.call = call;
    }

    @Override
    public final Object invoke(Object cause) {
        Object unit = Unit.INSTANCE;
        okhttp3.Call call = this.call;
        switch (this.mode) {
            case 0:
                // The cast throws ClassCastException for a non-Throwable argument; a null cause
                // passes the cast and the call is still cancelled.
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
