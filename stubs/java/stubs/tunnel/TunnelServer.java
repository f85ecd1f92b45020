package stubs.tunnel;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;
import org.json.JSONObject;

/**
 * Stand-in for a game node's tunnel port, the remote end of app.tunnel. Each record on the TCP link
 * is a 4-byte big-endian length and its bytes. The client opens with (channel id, timeout ms,
 * flags, tag "acme-tunnel-v1"), then ClientHello 0x01 || public key || random, answered by
 * ServerHello 0x02 || public key || random; X25519 and HKDF-SHA256 (salt = both randoms, info = the
 * tag) give one AES-256-GCM key. Records are then nonce || GCM(type || payload); this end's nonces
 * start with 0x01. Mux payloads are a 4-byte stream id and a body: 'Q' a JSON HTTP request, answered
 * by 'R' after relaying it to the HTTP upstream; 'O' opens a WebSocket on the WS upstream,
 * answered by 'K' (ready) or 'C'; 'D' carries a message either way; 'C' closes a stream either
 * way; 'H' is the client's heartbeat.
 */
public final class TunnelServer implements Closeable {
    private static final String LABEL = "acme-tunnel-v1";
    public final AtomicInteger pings = new AtomicInteger();
    private final ServerSocket server;
    private final URI httpUpstream;
    private final URI wsUpstream;
    private final HttpClient http = HttpClient.newHttpClient();
    private final Set<Socket> links = ConcurrentHashMap.newKeySet();

    public TunnelServer(URI httpUpstream, URI wsUpstream) throws IOException {
        this.httpUpstream = httpUpstream;
        this.wsUpstream = wsUpstream;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    links.add(socket);
                    new Thread(() -> new Link(socket).run()).start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "tunnel-stub");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Cuts every open link, as a dropped network would. */
    public void dropLinks() throws IOException {
        for (Iterator<Socket> it = links.iterator(); it.hasNext(); ) {
            it.next().close();
            it.remove();
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        dropLinks();
    }

    private final class Link {
        private final Socket socket;
        private final Map<Integer, WebSocket> sockets = new ConcurrentHashMap<>();
        private DataOutputStream out;
        private SecretKeySpec key;
        private long counter;

        Link(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (Socket s = socket) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                out = new DataOutputStream(s.getOutputStream());
                ByteBuffer opening = ByteBuffer.wrap(readRecord(in));
                opening.getInt();
                s.setSoTimeout(opening.getInt());
                opening.getInt();
                if (!LABEL.equals(StandardCharsets.UTF_8.decode(opening).toString())) {
                    return;
                }
                byte[] hello = readRecord(in);
                if (hello[0] != 1) {
                    return;
                }
                SecureRandom random = new SecureRandom();
                X25519PrivateKeyParameters own = new X25519PrivateKeyParameters(random);
                byte[] ownRandom = new byte[32];
                random.nextBytes(ownRandom);
                ByteArrayOutputStream serverHello = new ByteArrayOutputStream();
                serverHello.write(2);
                serverHello.write(own.generatePublicKey().getEncoded());
                serverHello.write(ownRandom);
                writeRecord(serverHello.toByteArray());
                byte[] shared = new byte[32];
                own.generateSecret(new X25519PublicKeyParameters(hello, 1), shared, 0);
                ByteArrayOutputStream salt = new ByteArrayOutputStream();
                salt.write(hello, 33, 32);
                salt.write(ownRandom);
                byte[] prk = hmac(salt.toByteArray(), shared);
                byte[] info = (LABEL + "\u0001").getBytes(StandardCharsets.UTF_8);
                key = new SecretKeySpec(hmac(prk, info), "AES");
                s.setSoTimeout(0);
                while (true) {
                    byte[] record = readRecord(in);
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, record, 0, 12));
                    byte[] clear = cipher.doFinal(record, 12, record.length - 12);
                    if (clear[0] == 'H') {
                        pings.incrementAndGet();
                        continue;
                    }
                    ByteBuffer message = ByteBuffer.wrap(clear, 1, clear.length - 1);
                    int stream = message.getInt();
                    byte[] body = new byte[message.remaining()];
                    message.get(body);
                    handle(clear[0], stream, body);
                }
            } catch (Exception e) {
                // link closed
            } finally {
                links.remove(socket);
                sockets.values().forEach(webSocket -> webSocket.abort());
            }
        }

        private void handle(byte type, int stream, byte[] body) {
            String text = new String(body, StandardCharsets.UTF_8);
            if (type == 'Q') {
                new Thread(() -> send('R', stream, relay(text))).start();
            } else if (type == 'O') {
                new Thread(() -> open(stream, text)).start();
            } else if (type == 'D' && sockets.containsKey(stream)) {
                sockets.get(stream).sendText(text, true).join();
            } else if (type == 'C' && sockets.containsKey(stream)) {
                sockets.remove(stream).sendClose(WebSocket.NORMAL_CLOSURE, "");
            }
        }

        private String relay(String text) {
            try {
                JSONObject request = new JSONObject(text);
                String body = request.optString("body", "");
                HttpRequest.Builder builder = HttpRequest.newBuilder(httpUpstream.resolve(request.getString("path")))
                        .method(request.getString("method"), body.isEmpty() ? HttpRequest.BodyPublishers.noBody()
                                : HttpRequest.BodyPublishers.ofByteArray(Base64.getDecoder().decode(body)));
                JSONObject headers = request.getJSONObject("headers");
                for (Iterator<String> names = headers.keys(); names.hasNext(); ) {
                    String name = names.next();
                    try {
                        builder.header(name, headers.getString(name));
                    } catch (IllegalArgumentException restricted) {
                        // Host, Content-Length and the like are the client library's to set
                    }
                }
                HttpResponse<byte[]> response = http.send(builder.build(), HttpResponse.BodyHandlers.ofByteArray());
                JSONObject answerHeaders = new JSONObject();
                for (Map.Entry<String, List<String>> header : response.headers().map().entrySet()) {
                    if (!header.getKey().equalsIgnoreCase("content-length") && !header.getKey().equalsIgnoreCase("transfer-encoding")
                            && !header.getKey().startsWith(":")) {
                        answerHeaders.put(header.getKey(), header.getValue().get(0));
                    }
                }
                return new JSONObject().put("status", response.statusCode()).put("headers", answerHeaders)
                        .put("body", Base64.getEncoder().encodeToString(response.body())).toString();
            } catch (Exception e) {
                return "{\"status\":502}";
            }
        }

        private void open(int stream, String text) {
            try {
                JSONObject request = new JSONObject(text);
                WebSocket.Builder builder = http.newWebSocketBuilder();
                JSONObject headers = request.getJSONObject("headers");
                for (Iterator<String> names = headers.keys(); names.hasNext(); ) {
                    String name = names.next();
                    try {
                        builder.header(name, headers.getString(name));
                    } catch (IllegalArgumentException restricted) {
                        // the WebSocket handshake's own headers
                    }
                }
                sockets.put(stream, builder.buildAsync(wsUpstream.resolve(request.getString("path")), new WebSocket.Listener() {
                    private final StringBuilder message = new StringBuilder();

                    @Override
                    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                        message.append(data);
                        if (last) {
                            send('D', stream, message.toString());
                            message.setLength(0);
                        }
                        webSocket.request(1);
                        return null;
                    }

                    @Override
                    public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
                        if (sockets.remove(stream) != null) {
                            send('C', stream, "");
                        }
                        return null;
                    }
                }).join());
                send('K', stream, "");
            } catch (Exception e) {
                send('C', stream, "");
            }
        }

        private synchronized void send(char type, int stream, String body) {
            try {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                byte[] nonce = ByteBuffer.allocate(12).put((byte) 1).putLong(counter++).array();
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, nonce));
                byte[] sealed = cipher.doFinal(ByteBuffer.allocate(5 + bytes.length).put((byte) type).putInt(stream).put(bytes).array());
                writeRecord(ByteBuffer.allocate(12 + sealed.length).put(nonce).put(sealed).array());
            } catch (Exception e) {
                // the link is gone; the read loop ends it
            }
        }

        private void writeRecord(byte[] record) throws IOException {
            synchronized (this) {
                out.writeInt(record.length);
                out.write(record);
                out.flush();
            }
        }
    }

    private static byte[] readRecord(DataInputStream in) throws IOException {
        byte[] record = new byte[in.readInt()];
        in.readFully(record);
        return record;
    }

    private static byte[] hmac(byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }
}
