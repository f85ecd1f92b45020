package app.tunnel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import x4.f_2;

/**
 * Completion handler for one direction of a stream.
 *
 * Logs how that direction ended and cancels the stream's scope.
 */
public final class StreamCompletionLogger extends Lambda implements Function1 {
    public final int mode;
    public final WsTunnelHandler handler;
    public final Ref.IntRef stream;
    public final CoroutineScope scope;

    public StreamCompletionLogger(WsTunnelHandler handler, Ref.IntRef stream, CoroutineScope scope, int mode) {
        super(1);
        this.mode = mode;
        this.handler = handler;
        this.stream = stream;
        this.scope = scope;
    }

    /**
     * A nonzero mode logs the C->S direction and zero logs S->C. Both branches end with f_2.q on
     * the same scope. With no error, the parentheses hold "null".
     */
    public final void onComplete(Throwable error) {
        if (mode != 0) {
            WsTunnelHandler wsTunnelHandler = this.handler;
            // The message reads e.g. "stream 7: C->S COMPLETED (IOException)", using the simple
            // class name of the error.
            String message = "stream " + stream.element + ": C->S COMPLETED (" + (error != null ? error.getClass().getSimpleName() : null) + ")";

            wsTunnelHandler.getClass();
            WsTunnelHandler.log(message);

            f_2.q(scope);
        } else {
            WsTunnelHandler wsTunnelHandler = this.handler;
            String message2 = "stream " + stream.element + ": S->C COMPLETED (" + (error != null ? error.getClass().getSimpleName() : null) + ")";

            wsTunnelHandler.getClass();
            WsTunnelHandler.log(message2);
            f_2.q(scope);
        }
    }

    @Override
    public final Object invoke(Object value) {
        onComplete((Throwable) value);
        return Unit.INSTANCE;
    }
}
