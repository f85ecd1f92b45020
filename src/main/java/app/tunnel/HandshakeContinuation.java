/*
 * Holds the state that TunnelConnection.send saves when it suspends, including a Mutex. When
 * resumed, it stores the result, sets the sign bit of label and calls send again with itself. The
 * zero type and null payload passed are not the saved ones.
 */
package app.tunnel;

import kotlinx.coroutines.sync.Mutex;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation of TunnelConnection.send.
 */
public final class HandshakeContinuation extends ContinuationImpl {
    public Object receiver;
    public byte[] payload;
    public Mutex mutex;
    public byte type;
    public Object result;
    public int label;
    public final TunnelConnection owner;

    public HandshakeContinuation(TunnelConnection connection, Continuation continuation) {
        super(continuation);
        this.owner = connection;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.send((byte) 0, (byte[]) null, this);
    }
}
