/*
 * Single-argument callback that takes a DialogEvent and posts a TaskRunnable built from it and the
 * progress dialog onto the activity's UI thread, so events raised off the main thread are handled
 * on it. Every kind takes the same path.
 */
package app.splash;

import android.app.Activity;

import app.dispatch.TaskRunnable;
import app.update.DialogEvent;
import com.lorvevel.club.ui.SplashActivity;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class EventUiLambda extends Lambda<Unit> implements Function1<Object, Unit> {
    public final int kind;
    public final SplashActivity activity;
    public final UpdateProgressDialog dialog;

    /**
     * kind has no effect on behavior: every branch of invoke does the same work.
     */
    public EventUiLambda(SplashActivity activity, UpdateProgressDialog dialog, int kind) {
        super(1);
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final Unit invoke(Object p1) {
        Unit kotlinUnit = Unit.INSTANCE;
        Activity activity = this.activity;
        UpdateProgressDialog dialog = this.dialog;
        int kind = this.kind;
        switch (kind) {
            case 0:
                // The cast throws ClassCastException when the argument is not a DialogEvent.
                DialogEvent event = (DialogEvent) p1;
                switch (kind) {
                    case 0:
                        // A null event throws here before anything is posted.
                        Intrinsics.checkNotNullParameter(event, "event");
                        // getClass() serves as a null check on the activity, throwing
                        // NullPointerException before runOnUiThread is reached.
                        activity.getClass();
                        // runOnUiThread runs the task at once when already on the UI thread,
                        // otherwise queues it on the main looper.
                        activity.runOnUiThread(new TaskRunnable(event, 7, dialog));
                        break;
                    default:
                        Intrinsics.checkNotNullParameter(event, "event");
                        activity.getClass();
                        activity.runOnUiThread(new TaskRunnable(event, 7, dialog));
                        break;
                }
                return kotlinUnit;
            default:
                DialogEvent event2 = (DialogEvent) p1;
                switch (kind) {
                    case 0:
                        Intrinsics.checkNotNullParameter(event2, "event");
                        activity.getClass();
                        activity.runOnUiThread(new TaskRunnable(event2, 7, dialog));
                        break;
                    default:
                        Intrinsics.checkNotNullParameter(event2, "event");
                        activity.getClass();
                        activity.runOnUiThread(new TaskRunnable(event2, 7, dialog));
                        break;
                }
                return kotlinUnit;
        }
    }
}
