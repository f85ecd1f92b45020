package app.splash;

import android.app.Activity;

import com.lorvevel.club.ui.SplashActivity;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Download-progress callback. It receives the downloaded and total byte counts and forwards them
 * to the dialog.
 */
public final class ProgressUpdateLambda extends Lambda<Unit> implements Function2<Object, Object, Unit> {
    public final int kind;
    public final SplashActivity $this_installElfUpdateNative;
    public final UpdateProgressDialog $dialog;

    /**
     * kind 0 builds runnables of kind 0, and any other value builds kind 1. Both kinds update the
     * dialog the same way.
     */
    public ProgressUpdateLambda(SplashActivity $this_installElfUpdateNative, UpdateProgressDialog $dialog, int kind) {
        super(2);
        this.kind = kind;
        this.$this_installElfUpdateNative = $this_installElfUpdateNative;
        this.$dialog = $dialog;
    }

    @Override
    public final Unit invoke(Object p1, Object p2) {
        Unit kotlinUnit = Unit.INSTANCE;
        Activity $this_installElfUpdateNative = this.$this_installElfUpdateNative;
        int kind = this.kind;
        switch (kind) {
            case 0:
                // Both arguments must be Number instances; anything else fails the cast. The first
                // is the downloaded count and the second the total.
                long downloaded = ((Number) p1).longValue();
                long total = ((Number) p2).longValue();
                switch (kind) {
                    case 0:
                        UpdateProgressDialog $dialog = this.$dialog;
                        // The callback may fire off the main thread, and Android views must be
                        // touched on it, so the update is posted with runOnUiThread.
                        $this_installElfUpdateNative.runOnUiThread(new DialogUpdateRunnable($dialog, downloaded, total, 0));
                        break;
                    default:
                        UpdateProgressDialog $dialog2 = this.$dialog;
                        $this_installElfUpdateNative.runOnUiThread(new DialogUpdateRunnable($dialog2, downloaded, total, 1));
                        break;
                }
                return kotlinUnit;
            default:
                long downloaded2 = ((Number) p1).longValue();
                long total2 = ((Number) p2).longValue();
                switch (kind) {
                    case 0:
                        UpdateProgressDialog $dialog3 = this.$dialog;
                        $this_installElfUpdateNative.runOnUiThread(new DialogUpdateRunnable($dialog3, downloaded2, total2, 0));
                        break;
                    default:
                        UpdateProgressDialog $dialog4 = this.$dialog;
                        $this_installElfUpdateNative.runOnUiThread(new DialogUpdateRunnable($dialog4, downloaded2, total2, 1));
                        break;
                }
                return kotlinUnit;
        }
    }
}
