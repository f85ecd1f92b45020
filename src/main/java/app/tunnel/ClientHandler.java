package app.tunnel;

import android.util.Log;

import d5.p_2;
import app.regex.a_2;
import app.regex.n_2;
import kotlinx.coroutines.CoroutineScope;
import r4.v_2;
import v4.e_2;
import x4.h_2;
import y4.b_2;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.LinkedHashMap;

/**
 * Coroutine that handles a single client connection.
 *
 * Reads the HTTP request, answers /__debug with the buffered log,
 * otherwise determines if it's a WebSocket upgrade and routes to the
 * appropriate handler (WebSocket or plain tunnel).
 */
public final class ClientHandler extends h_2 implements p_2 {
    public final LocalProxyServer server;
    public final Socket client;

    public ClientHandler(LocalProxyServer localProxyServer, Socket socket, e_2 continuation) {
        super(2, continuation);
        this.server = localProxyServer;
        this.client = socket;
    }

    @Override
    public final e_2 create(Object value, e_2 completion) {
        return new ClientHandler(server, client, completion);
    }

    @Override
    public final Object invoke(Object value, Object value1) {
        ClientHandler clientHandler = (ClientHandler) create((CoroutineScope) value, (e_2) value1);

        Object unit = v_2.a;

        clientHandler.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object coroutineSingletons = w4.a_2.COROUTINE_SUSPENDED;

        b_2.G1(result);
        Socket socket = client;

        b_2.Q("$client", socket);

        boolean isWebSocket;
        LocalProxyServer localProxyServer = server;
        localProxyServer.getClass();

        try {
            // A 30 s read timeout applies while the request line and headers are parsed. A silent
            // client ends in the catch block, which closes the socket.
            socket.setSoTimeout(30000);

            BufferedInputStream bufferedInputStream = new BufferedInputStream(socket.getInputStream());

            // reset only works if at most 8192 bytes were read past the mark. A longer request
            // head can make reset throw IOException, which closes the socket.
            bufferedInputStream.mark(8192);

            String requestLine = LocalProxyServer.readLine(bufferedInputStream);
            LinkedHashMap headers = new LinkedHashMap();

            isWebSocket = false;
            while (true) {
                String headerLine = LocalProxyServer.readLine(bufferedInputStream);

                // An empty line ends the headers. End of stream also yields an empty line, so a
                // truncated request is treated as complete.
                if (headerLine.length() == 0) {
                    // Routing order is fixed: the /__debug check comes first, then the WebSocket
                    // upgrade, then the plain tunnel.
                    if (!n_2.W(requestLine, "/__debug", false)) {
                        if (!isWebSocket) {
                            // Rewinding to the mark hands the plain tunnel handler the full
                            // request again, including the request line and headers.
                            bufferedInputStream.reset();

                            TunnelHandler tunnelHandler = localProxyServer.httpHandler;
                            tunnelHandler.handle(new BufferedSocket(socket, bufferedInputStream));
                        } else {
                            // A WebSocket stays open indefinitely, so the timeout is cleared (0
                            // means no timeout). This handler gets the already parsed line and
                            // headers.
                            socket.setSoTimeout(0);

                            WsTunnelHandler wsTunnelHandler = localProxyServer.wsHandler;
                            wsTunnelHandler.handle(socket, bufferedInputStream, requestLine, headers);
                        }
                    } else {
                        // Content-Length uses the encoded byte count rather than the string
                        // length, so multi-byte characters are counted correctly.
                        byte[] bytes = s4.n_2.G(TunnelLog.logBuffer, "\n", null, null, null, 62).getBytes(a_2.a);
                        b_2.Q("getBytes(...)", bytes);

                        StringBuilder sb = new StringBuilder("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: ");
                        sb.append(bytes.length);
                        sb.append("\r\nConnection: close\r\n\r\n");

                        String responseHead = sb.toString();
                        OutputStream outputStream = socket.getOutputStream();

                        byte[] headBytes = responseHead.getBytes(a_2.b);
                        b_2.Q("getBytes(...)", headBytes);

                        outputStream.write(headBytes);

                        outputStream.write(bytes);
                        outputStream.flush();

                        // The response says Connection: close, so exactly one response is sent
                        // before closing.
                        socket.close();
                    }
                    break;
                }

                int colonIndex = n_2.g0(headerLine, ':', 0, false, 6);

                // Lines with no colon, or a colon at index 0, are left out of the map but still
                // checked for the upgrade. A repeated name keeps its last value.
                if (colonIndex > 0) {
                    String headerName = headerLine.substring(0, colonIndex);
                    b_2.Q("substring(...)", headerName);

                    String trimmedName = n_2.I0(headerName).toString();
                    String headerValue = headerLine.substring(colonIndex + 1);

                    b_2.Q("substring(...)", headerValue);

                    headers.put(trimmedName, n_2.I0(headerValue).toString());
                }

                // Track if we've seen the WebSocket upgrade header
                if (n_2.W(headerLine, "Upgrade:", true) && n_2.W(headerLine, "websocket", true)) {
                    isWebSocket = true;
                }
            }
        } catch (Exception ex) {
            // Any failure is logged and the socket closed. A failure in close itself is ignored
            // because the connection is abandoned anyway.
            Log.e("TunnelLocalProxy", "Client handler error", ex);

            try {
                socket.close();
            } catch (Exception e) {
                // ignore
            }
        }

        // Errors never leave this coroutine, so one bad client cannot reach the accept loop.
        return v_2.a;
    }
}
