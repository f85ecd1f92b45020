/*
 * Holds the state that TunnelMux.sendAndAwait saves when it suspends, including a Channel. When
 * resumed, it stores the result in value, sets the sign bit of flags and calls sendAndAwait again
 * with itself. The zero and null arguments are not the saved ones.
 */
package app.tunnel;

import kotlinx.coroutines.channels.Channel;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation of TunnelMux.sendAndAwait.
 */
public final class MultiplexerContinuation extends ContinuationImpl {
    public final TunnelMux owner;
    public TunnelMux multiplexer;
    public Object savedObject;
    public Channel sink;
    public int savedInt;
    public Object value;
    public int flags;

    public MultiplexerContinuation(TunnelMux multiplexer, Continuation completion) {
        super(completion);
        this.owner = multiplexer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        this.flags |= Integer.MIN_VALUE;
        return owner.sendAndAwait(0, (byte[]) null, this);
    }
}
