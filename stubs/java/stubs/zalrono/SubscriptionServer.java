/*
 * Stand-in for a user's proxy subscription provider: serves over https, with the build's stub
 * certificate (target/native/stub-tls.p12, trusted by the native stand-in through SSL_CERT_FILE),
 * the base64 list of the node links it is given and a subscription-userinfo header with the
 * traffic and expiry it is given.
 */
package stubs.zalrono;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SubscriptionServer implements AutoCloseable {
    private final HttpServer server;

    public SubscriptionServer(String keyStorePath, List<String> links, String userinfo) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        byte[] body = Base64.getEncoder().encode(String.join("\n", links).getBytes(StandardCharsets.UTF_8));
        https.createContext("/sub", exchange -> {
            if (userinfo != null) exchange.getResponseHeaders().set("subscription-userinfo", userinfo);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        https.start();
        server = https;
    }

    /** The subscription's URL; the certificate names localhost. */
    public String url() {
        return "https://localhost:" + server.getAddress().getPort() + "/sub";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
