/*
 * Sends one frame on a TunnelConnection. It encrypts the type and payload with the connection's
 * SecureChannel, then writes the encrypted bytes to the connection's FrameQueue. Encryption always
 * comes first, so only the encrypted bytes reach the queue.
 */
package app.tunnel;

import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;

/**
 * Coroutine to send a frame.
 */
public final class SendFrameCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final TunnelConnection owner;
    public final byte type;
    public final byte[] payload;

    public SendFrameCoroutine(TunnelConnection connection, byte type, byte[] payload, Continuation continuation) {
        super(2, continuation);
        this.owner = connection;
        this.type = type;
        this.payload = payload;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The copy keeps the same connection, type and payload, and ignores the receiver value, so
        // each run sends exactly the frame given at construction.
        return new SendFrameCoroutine(owner, type, payload, continuation);
    }

    @Override
    public final Object invoke(Object value, Object value1) {
        SendFrameCoroutine coroutine = (SendFrameCoroutine) create(value, (Continuation) value1);
        Object unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);

        app.crypto.SecureChannel frameCodec = owner.secureChannel;
        byte frameType = type;
        byte[] frameBody = payload;

        // The frame type goes to encrypt together with the body, not as a separate plain byte.
        byte[] encrypted = frameCodec.encrypt(frameType, frameBody);
        FrameQueue frameQueue = owner.frameQueue;
        frameQueue.write(encrypted);

        return Unit.INSTANCE;
    }
}
