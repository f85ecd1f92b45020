package stubs.mesh;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in for a mesh bootstrap peer, which can't be had here. GET /mesh/peers answers the peer
 * list it is given ({"peers":[{"id","address","tunnel_port"}]}), signed on each request with its
 * root key (SHA256withECDSA over the body, Base64 in X-Mesh-Signature). The app is given the
 * public half (publicKeyBase64) through the mesh.rootPublicKey setting.
 */
public final class MeshBootstrapServer {
    private final KeyPair rootKey;
    private final List<String> peers = new ArrayList<>();
    private HttpServer server;

    /** With a fresh EC P-256 root key. */
    public MeshBootstrapServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        rootKey = generator.generateKeyPair();
    }

    public String publicKeyBase64() {
        return Base64.getEncoder().encodeToString(rootKey.getPublic().getEncoded());
    }

    public synchronized void addPeer(String id, String address, int tunnelPort) {
        peers.add("{\"id\":\"" + id + "\",\"address\":\"" + address + "\",\"tunnel_port\":" + tunnelPort + "}");
    }

    /** Starts on 127.0.0.1 at a free port and returns the port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mesh/peers", exchange -> {
            try {
                byte[] body;
                synchronized (this) {
                    body = ("{\"peers\":[" + String.join(",", peers) + "]}").getBytes(StandardCharsets.UTF_8);
                }
                Signature signer = Signature.getInstance("SHA256withECDSA");
                signer.initSign(rootKey.getPrivate());
                signer.update(body);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.getResponseHeaders().set("X-Mesh-Signature", Base64.getEncoder().encodeToString(signer.sign()));
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
