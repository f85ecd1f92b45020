package app.tunnel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import java.io.OutputStream;
import java.net.Socket;

/** Runs when a WebSocket stream closes: writes a close frame to the output, releases the channel and closes the socket. */
public final class StreamCloseCallback extends Lambda implements Function0 {
    public final kotlinx.coroutines.CoroutineScope scope;
    public final OutputStream output;
    public final Socket socket;
    public final WsTunnelHandler handler;
    public final Ref.IntRef session;

    public StreamCloseCallback(WsTunnelHandler handler, Ref.IntRef session, OutputStream output, kotlinx.coroutines.CoroutineScope scope, Socket socket) {
        super(0);
        this.handler = handler;
        this.session = session;
        this.output = output;
        this.scope = scope;
        this.socket = socket;
    }

    @Override
    public final Object invoke() {
        StringBuilder message = new StringBuilder("stream ");
        message.append(this.session.element);
        message.append(": onWsStreamClose CALLBACK");
        WsTunnelHandler handler = this.handler;
        WsTunnelHandler.log(message.toString());
        try {
            OutputStream tmpOutput = this.output;
            WsTunnelHandler.sendCloseFrame(handler, tmpOutput);
        } catch (Exception ignored) { }
        x4.f_2.q(this.scope);
        try {
            this.socket.close();
        } catch (Exception ignored) { }
        return Unit.INSTANCE;
    }
}
