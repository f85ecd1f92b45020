/*
 * Holds the state that TunnelManager.reconnectLoop saves when it suspends, including a start time.
 * When resumed, it stores the result, sets the top bit of label and calls reconnectLoop again with
 * itself as the continuation.
 */
package app.tunnel;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation of TunnelManager.reconnectLoop.
 */
public final class KeyExchangeContinuation extends ContinuationImpl {
    public final TunnelManager exchanger;
    public TunnelManager keyExchanger;
    public TunnelConnection session;
    public long startTime;
    public Object result;
    public int label;

    public KeyExchangeContinuation(TunnelManager exchanger, Continuation completion) {
        super(completion);
        this.exchanger = exchanger;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        return exchanger.reconnectLoop(this);
    }
}
