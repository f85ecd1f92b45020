/*
 * Holds the state that TunnelMux.sendData saves when it suspends, including a CompletableDeferred.
 * When resumed, it stores the result, sets the sign bit of flags and calls sendData again with
 * itself. The zero and null arguments are not the saved ones.
 */
package app.tunnel;

import kotlinx.coroutines.CompletableDeferred;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation of TunnelMux.sendData.
 */
public final class MultiplexerFrameContinuation extends ContinuationImpl {
    public final TunnelMux owner;
    public TunnelMux multiplexer;
    public CompletableDeferred frame;
    public int savedInt;
    public Object result;
    public int flags;

    public MultiplexerFrameContinuation(TunnelMux multiplexer, Continuation completion) {
        super(completion);
        this.owner = multiplexer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.flags |= Integer.MIN_VALUE;
        return owner.sendData(0, (byte[]) null, this);
    }
}
