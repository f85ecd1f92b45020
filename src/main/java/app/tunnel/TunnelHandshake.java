/*
 * Runs the handshake for a TunnelConnection over its FrameQueue, and leaves the session key set in
 * the connection's SecureChannel. The steps must run in this order. First the handshake frame is
 * sent, then a client hello built from a fresh X25519 key pair and 32 random bytes is written,
 * then one reply is read. The reply must be a ServerHello, whose public key and random go into key
 * derivation. Any other reply type throws IllegalArgumentException and no key is set.
 */
package app.tunnel;

import app.crypto.SecureChannel;
import app.crypto.ServerHello;
import app.crypto.X25519KeyPair;
import kotlin.text.CharsKt;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import java.security.SecureRandom;

/**
 * Performs the protocol handshake after the tunnel is established.
 *
 * Flow:
 * 1. Send the handshake frame
 * 2. Send a client hello built from a fresh key pair and 32 random bytes
 * 3. Read the server hello and derive the session key
 */
public final class TunnelHandshake extends SuspendLambda implements Function2<Object, Object, Object> {
    public final TunnelConnection session;
    public final String tag;
    public final int channelId;
    public final int flags;

    public TunnelHandshake(TunnelConnection session, String tag, int channelId, int flags, Continuation completion) {
        super(2, completion);
        this.session = session;
        this.tag = tag;
        this.channelId = channelId;
        this.flags = flags;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new TunnelHandshake(this.session, this.tag, this.channelId, this.flags, completion);
    }

    @Override
    public final Object invoke(Object value, Object value1) {
        TunnelHandshake handshake = (TunnelHandshake) create(value, (Continuation) value1);

        Object unit = Unit.INSTANCE;

        handshake.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;

        ResultKt.throwOnFailure(result);
        FrameQueue frameQueue = session.frameQueue;

        int channel = channelId;
        String handshakeTag = tag;

        // This must go out before the client hello, since both go on the same frame queue.
        frameQueue.sendHandshake(channel, 10000, flags, handshakeTag);

        SecureChannel frameCodec = session.secureChannel;
        frameCodec.getClass();
        X25519KeyPair keyPair = SecureChannel.generateKeyPair();

        // The client random is drawn fresh on every run and is used in derivation below, so it
        // must be kept until the server hello arrives.
        byte[] clientRandom = new byte[32];
        new SecureRandom().nextBytes(clientRandom);

        byte[] clientHelloBody = HandshakeMessages.clientHelloBody(keyPair.publicKey, clientRandom);
        // The client hello is built from the byte 1 and the hello body.
        byte[] clientHello = ArraysKt.plus(new byte[]{1}, clientHelloBody);

        FrameQueue frameQueue2 = session.frameQueue;
        frameQueue2.write(clientHello);

        byte[] response = frameQueue2.read();
        // An empty reply makes this index throw, so the handshake fails before any type check.
        Byte messageType = response[0];

        // The body is every byte after the type byte. A one-byte reply gives an empty body.
        byte[] body = ArraysKt.sliceArray(response, RangesKt.until(1, response.length));

        byte typeValue = ((Number) messageType).byteValue();
        byte[] serverHelloBytes = (byte[]) body;

        if (typeValue == 2) {
            ServerHello serverHello = HandshakeMessages.parseServerHello(serverHelloBytes);

            byte[] publicKey = serverHello.publicKey;
            byte[] random = serverHello.random;

            SecureChannel frameCodec2 = session.secureChannel;
            // The key comes from our private key, the server's public key, both randoms in
            // client-then-server order, and a fixed label.
            frameCodec2.deriveSessionKey(keyPair.privateKey, publicKey, clientRandom, random, "acme-tunnel-v1");

            return Unit.INSTANCE;
        }

        CharsKt.checkRadix(16);
        // The hex has no padding, and a negative byte keeps its sign. Type 3 reads as "0x3", and
        // byte 0xFF reads as "0x-1".
        String hex = Integer.toString(typeValue, 16);
        Intrinsics.checkNotNullExpressionValue(hex, "toString(...)");

        throw new IllegalArgumentException(("Expected ServerHello, got 0x" + hex).toString());
    }
}
