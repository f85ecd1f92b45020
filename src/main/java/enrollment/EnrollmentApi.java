package enrollment;

import kotlinx.serialization.json.Json;

import helpers.Coroutines;

import java.io.IOException;
import java.util.List;

import app.attest.DeviceSignalsWriter;
import device.security.DeviceSecuritySdk;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.JsonObject;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

/** The security service's enrollment calls, and the Json format of their bodies. */
public final class EnrollmentApi {
    public final Json json;
    private final OkHttpClient client = new OkHttpClient();

    public EnrollmentApi() {
        // Json format configured by JsonConfig, with unknown keys ignored.
        Json json = Coroutines.createJson(JsonConfig.INSTANCE);
        this.json = json;
    }

    /** Asks the security service for a one-time enrollment nonce. */
    public final EnrollmentNonceResponse requestNonce(String serviceId) throws IOException {
        return (EnrollmentNonceResponse) post(serviceId, "/enrollment/nonce", "{}", EnrollmentNonceResponseSerializer.INSTANCE);
    }

    /** Enrolls the device key with the signed nonce and the device's fingerprint signals. */
    public final EnrollDeviceResponse enrollDevice(String serviceId, List<String> keys, String installId, EnrollmentNonceResponse nonce,
            String proof) throws IOException, JSONException {
        JSONObject signals = new JSONObject();
        new DeviceSignalsWriter(installId, 0, DeviceSecuritySdk.INSTANCE.getAppContext()).invoke(signals);
        EnrollDeviceRequest request = new EnrollDeviceRequest(DeviceSecuritySdk.getDevicePublicKey(), keys, installId, nonce.nonce, proof,
                (JsonObject) json.parseToJsonElement(signals.getJSONObject("fingerprint_signals").toString()));
        return (EnrollDeviceResponse) post(serviceId, "/enrollment/devices",
                json.encodeToString(EnrollDeviceRequestSerializer.INSTANCE, request), EnrollDeviceResponseSerializer.INSTANCE);
    }

    /** POSTs JSON under the base App gave the SDK; any answer but 2xx throws. */
    private Object post(String serviceId, String path, String body, KSerializer serializer) throws IOException {
        String base = DeviceSecuritySdk.INSTANCE.getApiBaseUrl();
        if (base == null) {
            throw new IOException("No security service address");
        }
        Request request = new Request.Builder().url(base + path).header("X-Service-ID", serviceId)
                .post(RequestBody.create(body, MediaType.get("application/json"))).build();
        try (Response response = client.newCall(request).execute()) {
            String text = response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("Enrollment refused: HTTP " + response.code() + " " + text);
            }
            return json.decodeFromString(serializer, text);
        }
    }
}
