/*
 * Holds the state that TunnelManager.connect saves when it suspends. When resumed, it records the
 * result, sets the top bit of label and calls connect again with itself, so the call continues
 * from the saved fields.
 */
package app.tunnel;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation of TunnelManager.connect.
 */
public final class ExchangeContinuation extends ContinuationImpl {
    public final TunnelManager exchanger;
    public TunnelManager keyExchanger;
    public TunnelConnection session;
    public Object result;
    public int label;

    public ExchangeContinuation(TunnelManager exchanger, Continuation completion) {
        super(completion);
        this.exchanger = exchanger;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return exchanger.connect(this);
    }
}
