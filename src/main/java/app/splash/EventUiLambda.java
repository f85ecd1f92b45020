package app.splash;

import android.app.Activity;

import app.dispatch.TaskRunnable;
import app.update.DialogEvent;
import com.lorvevel.club.ui.SplashActivity;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Forwards each dialog event to the UI thread together with the progress dialog. Every kind takes
 * the same path.
 */
public final class EventUiLambda extends Lambda<Unit> implements Function1<Object, Unit> {
    public final int kind;
    public final SplashActivity this$0;
    public final UpdateProgressDialog $dialog;

    public EventUiLambda(SplashActivity $receiver, UpdateProgressDialog updateProgressDialog, int kind) {
        super(1);
        this.kind = kind;
        this.this$0 = $receiver;
        this.$dialog = updateProgressDialog;
    }

    @Override
    public final Unit invoke(Object p1) {
        Unit kotlinUnit = Unit.INSTANCE;
        Activity $this_buildUpdateGlobalLambda = this.this$0;
        UpdateProgressDialog $dialog = this.$dialog;
        int kind = this.kind;
        switch (kind) {
            case 0:
                // The argument must be a DialogEvent; any other type fails the cast.
                DialogEvent it = (DialogEvent) p1;
                switch (kind) {
                    case 0:
                        Intrinsics.checkNotNullParameter(it, "event");
                        SplashActivityCompanion splashActivityCompanion = SplashActivity.Companion;
                        $this_buildUpdateGlobalLambda.getClass();
                        // The event is applied on the main thread, because the dialog it touches
                        // is an Android view.
                        $this_buildUpdateGlobalLambda.runOnUiThread(new TaskRunnable(it, 7, $dialog));
                        break;
                    default:
                        Intrinsics.checkNotNullParameter(it, "event");
                        SplashActivityCompanion splashActivityCompanion2 = SplashActivity.Companion;
                        $this_buildUpdateGlobalLambda.getClass();
                        $this_buildUpdateGlobalLambda.runOnUiThread(new TaskRunnable(it, 7, $dialog));
                        break;
                }
                return kotlinUnit;
            default:
                DialogEvent it2 = (DialogEvent) p1;
                switch (kind) {
                    case 0:
                        Intrinsics.checkNotNullParameter(it2, "event");
                        SplashActivityCompanion splashActivityCompanion3 = SplashActivity.Companion;
                        $this_buildUpdateGlobalLambda.getClass();
                        $this_buildUpdateGlobalLambda.runOnUiThread(new TaskRunnable(it2, 7, $dialog));
                        break;
                    default:
                        Intrinsics.checkNotNullParameter(it2, "event");
                        SplashActivityCompanion splashActivityCompanion4 = SplashActivity.Companion;
                        $this_buildUpdateGlobalLambda.getClass();
                        $this_buildUpdateGlobalLambda.runOnUiThread(new TaskRunnable(it2, 7, $dialog));
                        break;
                }
                return kotlinUnit;
        }
    }
}
