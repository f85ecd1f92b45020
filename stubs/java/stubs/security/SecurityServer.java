package stubs.security;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the device security service that the security SDK enrolls with, under
 * {@link #baseUrl()} (the app's apiBaseUrl): POST /enrollment/nonce issues a one-time nonce, and
 * POST /enrollment/devices takes an enrollment, checks that its nonce was issued, unused and
 * unexpired and that enrollment_signature verifies (SHA256withECDSA, with the public_key sent)
 * over HMAC-SHA256(key = nonce, data = install_id), then stores the device and answers its
 * device_id, trust_level and edge request secret. Refusals answer 400 (nonce) or 403 (signature).
 */
public final class SecurityServer {
    public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    private final Map<String, Long> nonces = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final long nonceLifetimeMillis;

    public SecurityServer(int port, long nonceLifetimeMillis) throws IOException {
        this.nonceLifetimeMillis = nonceLifetimeMillis;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/enrollment/nonce", exchange -> serve(exchange, true));
        server.createContext("/api/v1/enrollment/devices", exchange -> serve(exchange, false));
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange, boolean nonce) throws IOException {
        try {
            if (nonce) {
                nonce(exchange);
            } else {
                enroll(exchange);
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        }
    }

    private void nonce(HttpExchange exchange) throws IOException, JSONException {
        String nonce = randomText();
        long expiresAt = System.currentTimeMillis() + nonceLifetimeMillis;
        nonces.put(nonce, expiresAt);
        answer(exchange, 200, new JSONObject().put("nonce", nonce).put("expires_at", Instant.ofEpochMilli(expiresAt).toString()));
    }

    private void enroll(HttpExchange exchange) throws IOException, JSONException {
        JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String nonce = request.getString("nonce");
        String installId = request.getString("install_id");
        Long expiresAt = nonces.remove(nonce);
        if (expiresAt == null || expiresAt < System.currentTimeMillis()) {
            answer(exchange, 400, new JSONObject().put("error", "unknown or expired nonce"));
            return;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(nonce.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initVerify(KeyFactory.getInstance("EC").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(request.getString("public_key")))));
            signature.update(mac.doFinal(installId.getBytes(StandardCharsets.UTF_8)));
            if (!signature.verify(Base64.getDecoder().decode(request.getString("enrollment_signature")))) {
                throw new SecurityException("signature mismatch");
            }
        } catch (Exception e) {
            answer(exchange, 403, new JSONObject().put("error", "bad signature"));
            return;
        }
        String deviceId = UUID.randomUUID().toString();
        JSONObject response = new JSONObject()
                .put("device_id", deviceId)
                .put("trust_level", request.optJSONArray("attestation_chain") == null ? "software" : "hardware_tee")
                .put("fingerprint_pepper", randomText())
                .put("edge_request_secret", randomText())
                .put("edge_request_secret_expires_at", Instant.now().plusSeconds(86_400).toString());
        devices.put(deviceId, new JSONObject(request.toString()).put("edge_request_secret", response.get("edge_request_secret")));
        answer(exchange, 200, response);
    }

    private String randomText() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static void answer(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
