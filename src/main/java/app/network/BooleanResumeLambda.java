package app.network;

import kotlinx.coroutines.CancellableContinuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Kind 0 resumes the continuation with true. Any other kind only reports whether the continuation
 * is still active.
 */
public final class BooleanResumeLambda extends Lambda implements Function0 {
    public final int switching_field;
    public final CancellableContinuation $cont;

    public BooleanResumeLambda(CancellableContinuation continuation, int kind) {
        super(0);
        this.switching_field = kind;
        this.$cont = continuation;
    }

    @Override
    public final Object invoke() {
        CancellableContinuation continuation = this.$cont;
        switch (this.switching_field) {
            case 0:
                // The isActive guard keeps the continuation from being resumed again after it has
                // already finished or been cancelled.
                if (continuation.isActive()) {
                    continuation.resumeWith(Boolean.TRUE);
                }
                return Unit.INSTANCE;
            default:
                return continuation.isActive();
        }
    }
}
