package app.tunnel;

import android.util.Log;

import app.util.Coroutines;
import coroutines.l0_2;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import x4.f_2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.SupervisorKt;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Local HTTP proxy that accepts connections and routes them through the tunnel.
 *
 * The server listens on 127.0.0.1:18080 and uses TunnelHandler for plain HTTP
 * requests and WsTunnelHandler for WebSocket upgrades.
 */
public final class LocalProxyServer {
    public final int port;
    public final CoroutineScope scope;
    public final TunnelHandler httpHandler;
    public final WsTunnelHandler wsHandler;
    public ServerSocket serverSocket;
    public Job acceptJob;

    public LocalProxyServer(TunnelMux multiplexer) {
        Intrinsics.checkNotNullParameter(multiplexer, "multiplexer");

        // The port is fixed at 18080, so the logged local port is always 18080.
        this.port = 18080;

        kotlinx.coroutines.CoroutineDispatcher ioDispatcher = l0_2.b;
        CompletableJob supervisor = SupervisorKt.SupervisorJob(null);
        // One scope is shared by the accept loop and WsTunnelHandler.
        this.scope = f_2.a(ioDispatcher.plus(supervisor));
        this.httpHandler = new TunnelHandler(multiplexer);
        this.wsHandler = new WsTunnelHandler(multiplexer, this.scope);
    }

    /**
     * Reads a line terminated by LF or CRLF, or by the end of the stream.
     *
     * @param stream The input stream to read from
     * @return The line read, without the line terminator
     */
    public static String readLine(BufferedInputStream stream) throws IOException {
        // Each byte becomes one char, so multi-byte UTF-8 is not decoded. End of stream returns
        // what was read, "" if nothing, just like an empty line.
        StringBuilder builder = new StringBuilder();
        while (true) {
            int byteRead = stream.read();
            if (byteRead < 0) {
                break;
            }
            if (byteRead == '\n') {
                break;
            }
            if (byteRead == '\r') {
                // "a\r\n" gives "a". A lone CR is kept along with the byte after it: "a\rb\n"
                // gives "a\rb". "a\r" at end of stream gives "a\r".
                int nextByte = stream.read();
                if (nextByte == '\n') {
                    break;
                }
                builder.append('\r');
                if (nextByte < 0) {
                    continue;
                }
                builder.append((char) nextByte);
            } else {
                builder.append((char) byteRead);
            }
        }
        String line = builder.toString();
        Intrinsics.checkNotNullExpressionValue(line, "toString(...)");
        return line;
    }

    /**
     * Starts the proxy server and begins accepting connections.
     */
    public final void start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Binding to loopback only admits local connections. The backlog is 50 pending
        // connections.
        ServerSocket serverSocket = new ServerSocket(port, 50, loopback);
        this.serverSocket = serverSocket;
        Log.i("TunnelLocalProxy", "Listening on 127.0.0.1:" + serverSocket.getLocalPort());

        AcceptLoop acceptLoop = new AcceptLoop(serverSocket, this, null);
        // A second start while this listener is open fails in the ServerSocket constructor with a
        // BindException.
        acceptJob = Coroutines.launch(scope, null, null, acceptLoop, 3);
    }
}
