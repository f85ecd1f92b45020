package app.tunnel;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.Job;
import coroutines.l0_2;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Handles WebSocket upgrade requests over the tunnel.
 *
 * When a WebSocket upgrade request arrives, this handler:
 * 1. Opens a tunnel stream carrying the request path and headers and waits until it is ready
 * 2. Sends the 101 Switching Protocols response to the client
 * 3. Relays data in both directions between the tunnel stream and the TCP socket
 */
public final class WsTunnelHandler {

    public static void log(String msg) {
        TunnelLog.log("WsTunnelHandler", msg);
    }

    private static final String WS_MAGIC = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    public final TunnelMux multiplexer;
    public final kotlinx.coroutines.CoroutineScope engine;

    public WsTunnelHandler(TunnelMux multiplexer, kotlinx.coroutines.CoroutineScope engine) {
        this.multiplexer = multiplexer;
        this.engine = engine;
    }

    /**
     * Handle a WebSocket upgrade request over the tunnel.
     *
     * @param socket      The client's TCP socket
     * @param in          Buffered input stream of the client connection
     * @param requestLine The first line of the HTTP request (e.g. "GET /path HTTP/1.1")
     * @param rawHeaders  Map of all HTTP headers from the client request
     */
    public final void handle(final Socket socket,
                             final BufferedInputStream in,
                             String requestLine,
                             LinkedHashMap<String, String> rawHeaders) throws IOException {
        final Ref.IntRef frame = new Ref.IntRef();
        final AtomicBoolean streamClosed = new AtomicBoolean(false);
        OutputStream out = socket.getOutputStream();
        log("handle() start, rawSocket connected=" + socket.isConnected() + ", closed=" + socket.isClosed());
        try {
            // Extract path
            List<String> parts = StringsKt.split(requestLine, new String[]{" "}, false, 3);
            if (parts.size() < 2) {
                log("bad request line: " + requestLine);
                return;
            }
            String path = (String) parts.get(1);
            log("path=" + path + ", headers=" + rawHeaders.size() + ": " + CollectionsKt.joinToString(rawHeaders.keySet(), ", ", "", "", -1, "...", null));

            // Extract the Sec-WebSocket-Key for the 101 response
            String browserWsKey = null;
            for (Map.Entry<String, String> entry : rawHeaders.entrySet()) {
                if (StringsKt.equals(entry.getKey(), "Sec-WebSocket-Key", true)) {
                    browserWsKey = entry.getValue();
                    break;
                }
            }
            String browserExtensions = null;
            for (Map.Entry<String, String> entry : rawHeaders.entrySet()) {
                if (StringsKt.equals(entry.getKey(), "Sec-WebSocket-Extensions", true)) {
                    browserExtensions = entry.getValue();
                    break;
                }
            }
            log("wsKey=" + browserWsKey + ", extensions=" + browserExtensions);
            if (browserWsKey == null) {
                log("missing Sec-WebSocket-Key!");
                writeHttpError(out, 400, "Missing Sec-WebSocket-Key");
                return;
            }

            // Step 1: Open a tunnel stream with the WS metadata and wait until it is ready
            int sid = frame.element = this.multiplexer.nextStreamId.getAndAdd(2);
            log("stream " + sid + ": opening tunnel stream");
            JSONObject openMeta = new JSONObject();
            openMeta.put("path", path);
            JSONObject headersMeta = new JSONObject();
            for (Map.Entry<String, String> entry : rawHeaders.entrySet()) {
                if (!StringsKt.equals(entry.getKey(), "Connection", true)
                        && !StringsKt.equals(entry.getKey(), "Upgrade", true)
                        && !StringsKt.equals(entry.getKey(), "Sec-WebSocket-Key", true)
                        && !StringsKt.equals(entry.getKey(), "Sec-WebSocket-Version", true)
                        && !StringsKt.equals(entry.getKey(), "Sec-WebSocket-Extensions", true)
                        && !StringsKt.equals(entry.getKey(), "Sec-WebSocket-Protocol", true)
                        && !StringsKt.equals(entry.getKey(), "Host", true)) {
                    headersMeta.put(entry.getKey(), entry.getValue());
                }
            }
            openMeta.put("headers", headersMeta);

            kotlinx.coroutines.channels.ReceiveChannel yamuxStream;
            try {
                yamuxStream = (kotlinx.coroutines.channels.ReceiveChannel) b7.a_2.n1(new JsonStreamSendJob(this, frame, openMeta, null));
                log("stream " + frame.element + ": tunnel stream READY");
            } catch (Exception e) {
                log("stream " + frame.element + ": openWsStream FAILED: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                Log.e("WsTunnelHandler", "Stream open failed", e);
                writeHttpError(out, 502, "Tunnel stream open failed");
                return;
            }

            // Step 2: Send 101 Switching Protocols back to the client
            String acceptKey = computeAcceptKey(browserWsKey);
            String response = "HTTP/1.1 101 Switching Protocols\r\n" +
                    "Upgrade: websocket\r\n" +
                    "Connection: Upgrade\r\n" +
                    "Sec-WebSocket-Accept: " + acceptKey + "\r\n\r\n";
            byte[] responseBytes = response.getBytes(Charsets.ISO_8859_1);
            log("stream " + frame.element + ": writing 101 (" + responseBytes.length + " bytes), acceptKey=" + acceptKey);
            out.write(responseBytes);
            out.flush();
            log("stream " + frame.element + ": 101 sent, socket connected=" + socket.isConnected() + ", closed=" + socket.isClosed());

            // Short pause after sending the 101
            Thread.sleep(50);
            log("stream " + frame.element + ": after 50ms delay, socket connected=" + socket.isConnected() + ", closed=" + socket.isClosed());

            // Probe the raw socket: try reading a byte to see what state the client's TCP connection is in
            InputStream rawEnv = in;
            in.mark(1);
            socket.setSoTimeout(100);
            String probeResult;
            try {
                int probe = rawEnv.read();
                probeResult = "byte=" + probe + " (0x" + (probe >= 0 ? Integer.toString(probe, 16) : "EOF") + ")";
            } catch (SocketTimeoutException e) {
                probeResult = "TIMEOUT (socket alive, no data yet)";
            } catch (Exception e) {
                probeResult = "ERROR: " + e.getClass().getSimpleName() + ": " + e.getMessage();
            }
            socket.setSoTimeout(0);
            in.reset();
            log("stream " + frame.element + ": raw socket probe: " + probeResult);

            // Step 3: Bidirectional relay: socket <-> tunnel stream
            final kotlinx.coroutines.CoroutineScope relayScope = x4.f_2.a(this.engine.getCoroutineContext().plus(x4.f_2.e((Job) this.engine.getCoroutineContext().get(Job.Key))));
            log("stream " + frame.element + ": launching relay coroutines");
            Job serverToClient = b7.a_2.T0(relayScope, l0_2.a(), null, new ServerToClientPump(this, frame, yamuxStream, out, socket, null), 2);
            Job clientToServer = b7.a_2.T0(relayScope, l0_2.a(), null, new ClientToServerPump(this, frame, in, streamClosed, socket, null), 2);
            // Register a close callback for this stream
            this.multiplexer.putCloseCallback(frame.element, new StreamCloseCallback(this, frame, out, relayScope, socket));
            // Wait for both relay jobs to finish
            b7.a_2.n1(new StreamJoinJob(serverToClient, clientToServer, relayScope, this, frame, null));
            log("stream " + frame.element + ": relay DONE");

        } catch (Exception e) {
            log("stream " + frame.element + ": handle() EXCEPTION: " + e.getClass().getSimpleName() + ": " + e.getMessage());
            Log.e("WsTunnelHandler", "WS handler error", e);
        } finally {
            log("stream " + frame.element + ": handle() FINALLY, streamClosed=" + streamClosed.get());
            try {
                socket.close();
            } catch (Exception ignored) {
            }
            // Send STREAM_CLOSE if it has not been sent yet
            if (frame.element > 0 && streamClosed.compareAndSet(false, true)) {
                log("stream " + frame.element + ": finally sending STREAM_CLOSE");
                try {
                    b7.a_2.n1(new StreamCloseJob(this, frame, null));
                } catch (Exception ignored) {}
            }
        }
    }

    public static final void writeWsFrame(WsTunnelHandler wsTunnelHandler, OutputStream out, byte[] data) throws IOException {
        synchronized (out) {
            out.write(0x81);
            if (data.length <= 125) {
                out.write(data.length);
            } else if (data.length <= 65535) {
                out.write(126);
                out.write((data.length >> 8) & 255);
                out.write(data.length & 255);
            } else {
                out.write(127);
                long len = data.length;
                int i = 7;
                while (-1 < i) {
                    out.write((int) ((len >> (i * 8)) & 255));
                    i--;
                }
            }
            out.write(data);
            out.flush();
        }
    }

    public static void sendCloseFrame(WsTunnelHandler wsTunnelHandler, OutputStream out) throws IOException {
        synchronized (out) {
            out.write(0x88);
            out.write(2);
            out.write(3);
            out.write(0xE8);
            out.flush();
        }
    }

    public static final byte[] readWsFrame(WsTunnelHandler wsTunnelHandler, BufferedInputStream in) throws IOException {
        while (true) {
            int b0 = in.read();
            if (b0 >= 0) {
                int b1 = in.read();
                if (b1 < 0) {
                    log("readWsFrame: b1 EOF");
                    return null;
                }
                int opcode = b0 & 15;
                boolean fin = (b0 & 0x80) != 0;
                boolean masked = (b1 & 0x80) != 0;
                long len = b1 & 127;
                if (len == 126) {
                    int hi = in.read();
                    int lo = in.read();
                    if (hi < 0 || lo < 0) return null;
                    len = (hi << 8) | lo;
                } else if (len == 127) {
                    len = 0;
                    int i = 0;
                    while (i < 8) {
                        int b = in.read();
                        if (b < 0) return null;
                        len = (len << 8) | b;
                        i++;
                    }
                }
                byte[] mask = null;
                if (masked) {
                    mask = new byte[4];
                    int offset = 0;
                    while (offset < 4) {
                        int n = in.read(mask, offset, 4 - offset);
                        if (n < 0) return null;
                        offset += n;
                    }
                }
                if (len < 0 || len > Integer.MAX_VALUE - 8) {
                    log("readWsFrame: invalid length " + len);
                    return null;
                }
                ByteArrayOutputStream payload = new ByteArrayOutputStream((int) Math.min(len, 8192));
                byte[] chunk = new byte[8192];
                long remaining = len;
                while (remaining > 0) {
                    int n = in.read(chunk, 0, (int) Math.min(chunk.length, remaining));
                    if (n < 0) return null;
                    payload.write(chunk, 0, n);
                    remaining -= n;
                }
                byte[] data = payload.toByteArray();
                if (mask != null) {
                    for (int i = 0; i < data.length; i++) {
                        data[i] = (byte) (data[i] ^ mask[i % 4]);
                    }
                }
                log("readWsFrame: opcode=0x" + Integer.toString(opcode, 16) + " fin=" + fin + " masked=" + masked + " len=" + len);
                if (opcode == 8) {
                    log("readWsFrame: CLOSE");
                    return null;
                }
                if (opcode == 9) {
                    log("readWsFrame: PING");
                } else if (opcode == 10) {
                    continue;
                } else if (opcode != 1 && opcode != 2) {
                    log("readWsFrame: unknown 0x" + Integer.toString(opcode, 16));
                } else {
                    return data;
                }
            } else {
                log("readWsFrame: b0 EOF");
                return null;
            }
        }
    }

    public static String computeAcceptKey(String wsKey) throws NoSuchAlgorithmException {
        String concat = wsKey.concat(WS_MAGIC);
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] bytes = concat.getBytes(Charsets.ISO_8859_1);
        byte[] digest = md.digest(bytes);
        return Base64.encodeToString(digest, 2);
    }

    public static void writeHttpError(OutputStream out, int code, String message) throws IOException {
        byte[] body = ("{\"error\":\"" + message + "\"}").getBytes(Charsets.UTF_8);
        String response = "HTTP/1.1 " + code + " " + message + "\r\n" +
                "Content-Type: application/json\r\n" +
                "Content-Length: " + body.length + "\r\n" +
                "Connection: close\r\n" +
                "\r\n";
        out.write(response.getBytes(Charsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
