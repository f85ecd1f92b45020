/*
 * Zero-argument function that builds one of two update stores for the given SplashActivity. Every
 * call constructs a new store, so a caller that wants one shared store has to cache the result.
 */
package app.splash;

import com.lorvevel.club.ui.SplashActivity;

import app.update2.ResourceUpdateStore;
import app.update2.ShellUpdateStore;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * type 0 produces a ResourceUpdateStore and any other type a ShellUpdateStore. Each invoke
 * creates a new instance.
 */
public final class SplashLazyFactory extends Lambda implements Function0 {
    private final int type;
    private final SplashActivity activity;

    public SplashLazyFactory(SplashActivity activity, int type) {
        // super(0) records the arity as zero, matching Function0.
        super(0);
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        Object value;
        switch (this.type) {
            case 0:
                value = new ResourceUpdateStore(activity);
                break;
            default:
                value = new ShellUpdateStore(activity);
        }

        return value;
    }
}
