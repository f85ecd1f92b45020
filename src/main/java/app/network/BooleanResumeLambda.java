/*
 * No-argument callback over a cancellable continuation whose effect depends on kind: kind 0
 * resumes it with true and returns Unit, and any other kind only returns whether it is still
 * active.
 */
package app.network;

import kotlinx.coroutines.CancellableContinuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class BooleanResumeLambda extends Lambda implements Function0 {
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
                // Skipping an inactive continuation avoids resuming one that is already resumed or
                // cancelled.
                if (continuation.isActive()) {
                    continuation.resumeWith(Boolean.TRUE);
                }
                return Unit.INSTANCE;
            default:
                return continuation.isActive();
        }
    }
}
