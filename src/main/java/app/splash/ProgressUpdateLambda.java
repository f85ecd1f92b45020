/*
 * Two-argument progress callback that turns its arguments into two long counts and posts them to
 * the progress dialog on the activity's UI thread through a DialogUpdateRunnable.
 */
package app.splash;

import android.app.Activity;

import com.lorvevel.club.ui.SplashActivity;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class ProgressUpdateLambda extends Lambda<Unit> implements Function2<Object, Object, Unit> {
    public final int kind;
    public final SplashActivity activity;
    public final UpdateProgressDialog dialog;

    /**
     * kind 0 yields DialogUpdateRunnable kind 0 and any other value yields kind 1; both make the
     * dialog's updateProgress receive the same pair.
     */
    public ProgressUpdateLambda(SplashActivity activity, UpdateProgressDialog dialog, int kind) {
        super(2);
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final Unit invoke(Object p1, Object p2) {
        Unit kotlinUnit = Unit.INSTANCE;
        Activity activity = this.activity;
        int kind = this.kind;
        switch (kind) {
            case 0:
                // Both arguments must be Numbers, otherwise the cast throws ClassCastException;
                // fractional values are truncated by longValue, e.g. 12.9 becomes 12.
                long downloaded = ((Number) p1).longValue();
                long total = ((Number) p2).longValue();
                switch (kind) {
                    case 0:
                        // Posting rather than calling updateProgress directly means the dialog is
                        // touched only from the UI thread even when the callback fires on a
                        // worker.
                        activity.runOnUiThread(new DialogUpdateRunnable(dialog, downloaded, total, 0));
                        break;
                    default:
                        activity.runOnUiThread(new DialogUpdateRunnable(dialog, downloaded, total, 1));
                        break;
                }
                return kotlinUnit;
            default:
                long downloaded2 = ((Number) p1).longValue();
                long total2 = ((Number) p2).longValue();
                switch (kind) {
                    case 0:
                        activity.runOnUiThread(new DialogUpdateRunnable(dialog, downloaded2, total2, 0));
                        break;
                    default:
                        activity.runOnUiThread(new DialogUpdateRunnable(dialog, downloaded2, total2, 1));
                        break;
                }
                return kotlinUnit;
        }
    }
}
