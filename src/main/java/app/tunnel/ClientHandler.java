/*
 * Reads one client's request line and headers, then picks one of three routes. A request line
 * containing /__debug gets the in-memory log as a plain-text reply, and the socket is closed. A
 * header marking a WebSocket upgrade passes the parsed request to the server's WsTunnelHandler.
 * Anything else rewinds the stream to the start of the request and passes it to the server's
 * TunnelHandler. Any exception is logged and the socket is closed.
 */
package app.tunnel;

import android.util.Log;

import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.LinkedHashMap;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

/**
 * Coroutine that handles a single client connection.
 *
 * Reads the HTTP request, answers /__debug with the buffered log,
 * otherwise determines if it's a WebSocket upgrade and routes to the
 * appropriate handler (WebSocket or plain tunnel).
 */
public final class ClientHandler extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LocalProxyServer server;
    public final Socket client;

    public ClientHandler(LocalProxyServer localProxyServer, Socket socket, Continuation continuation) {
        super(2, continuation);
        this.server = localProxyServer;
        this.client = socket;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ClientHandler(server, client, completion);
    }

    @Override
    public final Object invoke(Object value, Object value1) {
        ClientHandler clientHandler = (ClientHandler) create(value, (Continuation) value1);

        Object unit = Unit.INSTANCE;

        clientHandler.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;

        ResultKt.throwOnFailure(result);
        Socket socket = client;

        Intrinsics.checkNotNullExpressionValue(socket, "$client");

        boolean isWebSocket;
        LocalProxyServer localProxyServer = server;
        localProxyServer.getClass();

        try {
            // A 30 s read timeout applies while the header is read, so a client that stalls makes
            // readLine throw, and the catch closes the socket.
            socket.setSoTimeout(30000);

            BufferedInputStream bufferedInputStream = new BufferedInputStream(socket.getInputStream());

            // The mark lets reset rewind to the first byte of the request line. If more than 8192
            // bytes are read before reset, the mark may be dropped and reset then throws, which
            // ends in the catch.
            bufferedInputStream.mark(8192);

            // readLine returns an empty string at end of stream, so a client that closes early
            // yields an empty request line, and the loop ends on its first pass.
            String requestLine = LocalProxyServer.readLine(bufferedInputStream);
            LinkedHashMap headers = new LinkedHashMap();

            isWebSocket = false;
            while (true) {
                String headerLine = LocalProxyServer.readLine(bufferedInputStream);

                // An empty line ends the header block, and so does end of stream. Either way the
                // route is chosen only after all headers have been read.
                if (headerLine.length() == 0) {
                    // The search is case-sensitive and looks anywhere in the line, so a path or
                    // query containing /__debug also matches.
                    if (!StringsKt.contains(requestLine, "/__debug", false)) {
                        if (!isWebSocket) {
                            // Rewinding hands the tunnel handler the whole request again, request
                            // line and headers included, read through the same buffer.
                            bufferedInputStream.reset();

                            TunnelHandler tunnelHandler = localProxyServer.httpHandler;
                            tunnelHandler.handle(new BufferedSocket(socket, bufferedInputStream));
                        } else {
                            // A timeout of zero means reads never time out, so a WebSocket
                            // connection may stay idle indefinitely.
                            socket.setSoTimeout(0);

                            WsTunnelHandler wsTunnelHandler = localProxyServer.wsHandler;
                            wsTunnelHandler.handle(socket, bufferedInputStream, requestLine, headers);
                        }
                    } else {
                        // Log entries are joined with newlines, with no limit on the count.
                        // Content-Length below is the UTF-8 byte count, so an entry containing "é"
                        // adds 2 bytes for that character.
                        byte[] bytes = CollectionsKt.joinToString(TunnelLog.logBuffer, "\n", "", "", -1, "...", null).getBytes(Charsets.UTF_8);
                        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");

                        StringBuilder sb = new StringBuilder("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: ");
                        sb.append(bytes.length);
                        sb.append("\r\nConnection: close\r\n\r\n");

                        String responseHead = sb.toString();
                        OutputStream outputStream = socket.getOutputStream();

                        byte[] headBytes = responseHead.getBytes(Charsets.ISO_8859_1);
                        Intrinsics.checkNotNullExpressionValue(headBytes, "getBytes(...)");

                        outputStream.write(headBytes);

                        outputStream.write(bytes);
                        outputStream.flush();

                        // The socket is closed after the reply, matching the Connection: close
                        // header. On the other two routes it is left open here.
                        socket.close();
                    }
                    break;
                }

                int colonIndex = headerLine.indexOf(':');

                // The split happens at the first colon, so "Host: a:80" gives "Host" and "a:80".
                // Lines with no colon, or with a colon first, are skipped. A repeated name keeps
                // its first position in the map but takes the later value.
                if (colonIndex > 0) {
                    String headerName = headerLine.substring(0, colonIndex);
                    Intrinsics.checkNotNullExpressionValue(headerName, "substring(...)");

                    String trimmedName = StringsKt.trim(headerName).toString();
                    String headerValue = headerLine.substring(colonIndex + 1);

                    Intrinsics.checkNotNullExpressionValue(headerValue, "substring(...)");

                    headers.put(trimmedName, StringsKt.trim(headerValue).toString());
                }

                // Track if we've seen the WebSocket upgrade header
                if (StringsKt.contains(headerLine, "Upgrade:", true) && StringsKt.contains(headerLine, "websocket", true)) {
                    // Both words are matched case-insensitively on the same line, so "upgrade:
                    // WebSocket" counts, and so does a header such as "X-Upgrade: websocket".
                    isWebSocket = true;
                }
            }
        } catch (Exception ex) {
            Log.e("TunnelLocalProxy", "Client handler error", ex);

            try {
                socket.close();
            } catch (Exception e) {
                // ignore
            }
        }

        return Unit.INSTANCE;
    }
}
