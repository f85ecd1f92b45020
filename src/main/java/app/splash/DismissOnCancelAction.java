/*
 * Zero-argument callback that records a cancellation in a shared boolean holder and then cancels a
 * coroutine Job; the outcome is the same for every mode value, since each branch sets the flag and
 * cancels.
 */
package app.splash;

import java.util.concurrent.CancellationException;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.Unit;

public final class DismissOnCancelAction extends Lambda implements Function0 {
    public final int mode;
    public final Ref.BooleanRef state;
    public final kotlinx.coroutines.Job target;

    /**
     * state is a shared mutable holder, so the true written by invoke is visible to whoever else
     * holds the same BooleanRef.
     */
    public DismissOnCancelAction(Ref.BooleanRef state, kotlinx.coroutines.Job target, int mode) {
        super(0);
        this.mode = mode;
        this.state = state;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Unit kotlinUnit = Unit.INSTANCE;
        Ref.BooleanRef state = this.state;
        kotlinx.coroutines.Job target = this.target;
        int mode = this.mode;
        switch (mode) {
            case 0:
                switch (mode) {
                    case 0:
                        // The flag is written before cancel so it is already true once the job's
                        // cancellation starts; passing null cancels without a custom cause.
                        state.element = true;
                        target.cancel((CancellationException) null);
                        break;
                    default:
                        state.element = true;
                        target.cancel((CancellationException) null);
                        break;
                }
                return kotlinUnit;
            default:
                switch (mode) {
                    case 0:
                        state.element = true;
                        target.cancel((CancellationException) null);
                        break;
                    default:
                        state.element = true;
                        target.cancel((CancellationException) null);
                        break;
                }
                return kotlinUnit;
        }
    }
}
