package app.network;

import kotlinx.coroutines.CancellableContinuation;
import functions.Callback;
import lambdas.KotlinLambda;
import core.KotlinUnit;

/**
 * Kind 0 resumes the continuation with true. Any other kind only reports whether the continuation
 * is still active.
 */
public final class BooleanResumeLambda extends KotlinLambda implements Callback {
    public final int kind;
    public final CancellableContinuation continuation;

    public BooleanResumeLambda(CancellableContinuation continuation, int kind) {
        super(0);
        this.kind = kind;
        this.continuation = continuation;
    }

    @Override
    public final Object invoke() {
        CancellableContinuation continuation = this.continuation;
        switch (this.kind) {
            case 0:
                // The isActive guard keeps the continuation from being resumed again after it has
                // already finished or been cancelled.
                if (continuation.isActive()) {
                    continuation.resumeWith(Boolean.TRUE);
                }
                return KotlinUnit.INSTANCE;
            default:
                return continuation.isActive();
        }
    }
}
