/*
 * Stand-in for the proxy SDK's provisioning service: the runtime-credentials endpoint beside the
 * entry-sync origin (BuildConfig ZALRONO_ENTRY_SYNC_URL points the app at it). It issues a new
 * sync key and verification key for a day to the tenant and app it is given, and refuses any
 * other with 403 access_denied.
 */
package stubs.zalrono;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HexFormat;
import java.util.Locale;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public final class RuntimeCredentialsServer implements AutoCloseable {
    private final HttpServer server;
    private final String tenantId;
    private final String appId;
    private final SecureRandom random = new SecureRandom();

    public RuntimeCredentialsServer(int port, String tenantId, String appId) throws IOException {
        this.tenantId = tenantId;
        this.appId = appId;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/sdk/mobile/runtime-credentials", this::issue);
        server.start();
    }

    private String key() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static String time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private void issue(HttpExchange exchange) throws IOException {
        int status;
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                answer.put("code", "method_not_allowed");
            } else if (!tenantId.equals(request.optString("tenant_id")) || !appId.equals(request.optString("app_id"))) {
                status = 403;
                answer.put("code", "access_denied").put("message", "unknown tenant or app");
            } else {
                long now = System.currentTimeMillis();
                status = 200;
                answer.put("data", new JSONObject()
                        .put("runtime_credentials", new JSONObject().put("sync_key", key()).put("verification_key", key()))
                        .put("expires_at", time(now + 86_400_000L))
                        .put("refresh_after", time(now + 43_200_000L))
                        .put("material_version", 1)
                        .put("policy", new JSONObject().put("allow_offline_cache", true).put("max_offline_seconds", 86_400)));
            }
        } catch (JSONException e) {
            status = 400;
            try {
                answer.put("code", "bad_request");
            } catch (JSONException ignored) {
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
