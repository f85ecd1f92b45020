package app.zalrono;


import java.util.ArrayList;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlin.ResultKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonNull;
import app.json.JsonUtils;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonPrimitive;
import app.serialization.Coroutines;

/**
 * Formatter for the proxy status JSON.
 */
public abstract class ProxyStatusFormatter {

    /**
     * Shared parser built once with lenient settings.
     */
    public static final Json JSON = Coroutines.createJson(LenientJsonConfig.INSTANCE);

    /**
     * These names are the JSON keys read from the root object. Their order is the order of the
     * channels in the summary.
     */
    public static final List<String> CHANNEL_NAMES =
            ArraysKt.asList(new String[]{"business", "websocket", "download", "raw"});

    /**
     * Renders the proxy status JSON to a compact one-line summary. Returns
     * "unparseable" when [data] is not a JSON object.
     */
    public static String describeProxyStatus(String data) {
        // Malformed text, or a root that is not an object, is turned into a failure here, and the
        // method returns "unparseable" instead of throwing.
        Object parsed;
        try {
            parsed = JsonUtils.asObject(JSON.parseToJsonElement(data));
        } catch (Throwable e) {
            parsed = ResultKt.createFailure(e);
        }
        JsonObject root = parsed instanceof kotlin.Result.Failure ? null : (JsonObject) parsed;
        if (root == null) {
            return "unparseable";
        }
        String localProxy = stringField("local_proxy", root);
        if (localProxy == null)
            localProxy = "-";
        // Capacity is the channel count, with 10 used when the size cannot be taken.
        ArrayList channels = new ArrayList(CollectionsKt.collectionSizeOrDefault(CHANNEL_NAMES, 10));
        for (String name : CHANNEL_NAMES) {
            JsonElement element = (JsonElement) root.get(name);
            // A missing or JSON-null channel is rendered as "name=null", so every channel always
            // appears in the output.
            if (element == null || (element instanceof JsonNull)) {
                channels.add(name + "=null");
                continue;
            }
            // This conversion is outside the try block. A channel that is present but is not an
            // object is not caught here.
            JsonObject channel = JsonUtils.asObject(element);
            String address = stringField("address", channel);
            if (address == null)
                address = "-";
            String port = stringField("port", channel);
            if (port == null)
                port = "-";
            // Fixed slots 0–14, each filled below. A missing or non-primitive field shows "-".
            String[] parts = new String[15];
            String entryId = stringField("selected_entry_id", channel);
            if (entryId == null)
                entryId = "-";
            parts[0] = name + " entry=" + entryId;
            String source = stringField("source", channel);
            if (source == null)
                source = "-";
            parts[1] = "source=" + source;
            parts[2] = "target=" + address + ":" + port;
            String latency = stringField("latency_ms", channel);
            if (latency == null)
                latency = "-";
            parts[3] = "latency_ms=" + latency;
            String coldProbeLatency = stringField("cold_probe_latency_ms", channel);
            if (coldProbeLatency == null)
                coldProbeLatency = "-";
            parts[4] = "cold_probe_latency_ms=" + coldProbeLatency;
            String runtimeEwmaLatency = stringField("runtime_ewma_latency_ms", channel);
            if (runtimeEwmaLatency == null)
                runtimeEwmaLatency = "-";
            parts[5] = "runtime_ewma_latency_ms=" + runtimeEwmaLatency;
            String successCount = stringField("connection_success_count", channel);
            if (successCount == null)
                successCount = "-";
            parts[6] = "connection_success_count=" + successCount;
            String failureCount = stringField("connection_failure_count", channel);
            if (failureCount == null)
                failureCount = "-";
            parts[7] = "connection_failure_count=" + failureCount;
            String abnormalCloseCount = stringField("abnormal_close_count", channel);
            if (abnormalCloseCount == null)
                abnormalCloseCount = "-";
            parts[8] = "abnormal_close_count=" + abnormalCloseCount;
            String shortConnectionCount = stringField("short_connection_count", channel);
            if (shortConnectionCount == null)
                shortConnectionCount = "-";
            parts[9] = "short_connection_count=" + shortConnectionCount;
            String stableConnectionCount = stringField("stable_connection_count", channel);
            if (stableConnectionCount == null)
                stableConnectionCount = "-";
            parts[10] = "stable_connection_count=" + stableConnectionCount;
            String effectiveScore = stringField("current_effective_score_ms", channel);
            if (effectiveScore == null)
                effectiveScore = "-";
            parts[11] = "current_effective_score_ms=" + effectiveScore;
            String lastRuntimeEntryId = stringField("last_runtime_entry_id", channel);
            if (lastRuntimeEntryId == null)
                lastRuntimeEntryId = "-";
            parts[12] = "last_runtime_entry_id=" + lastRuntimeEntryId;
            String lastRuntimeEvent = stringField("last_runtime_event", channel);
            if (lastRuntimeEvent == null)
                lastRuntimeEvent = "-";
            parts[13] = "last_runtime_event=" + lastRuntimeEvent;
            String lastSwitchReason = stringField("last_switch_reason", channel);
            if (lastSwitchReason == null)
                lastSwitchReason = "-";
            parts[14] = "last_switch_reason=" + lastSwitchReason;
            // Space-joined, e.g. "raw entry=- source=- target=-:- latency_ms=- …".
            channels.add(CollectionsKt.joinToString(ArraysKt.asList(parts), " ", "", "", -1, "...", null));
        }
        // For input "{}" the result is "local_proxy=-; business=null; websocket=null;
        // download=null; raw=null".
        return "local_proxy=" + localProxy + "; " + CollectionsKt.joinToString(channels, "; ", "", "", -1, "...", null);
    }

    /**
     * Returns a primitive's text content, so the number 42 gives "42". Returns null when the field
     * is missing, is JSON null, or is an object or array.
     */
    public static String stringField(String name, JsonObject object) {
        JsonElement element = (JsonElement) object.get(name);
        if (element == null) return null;
        if (element instanceof JsonNull) return null;
        JsonPrimitive primitive = element instanceof JsonPrimitive ? (JsonPrimitive) element : null;
        if (primitive == null) return null;
        SerialDescriptor descriptor = JsonUtils.primitiveDescriptor;
        return !(primitive instanceof JsonNull) ? primitive.getContent() : null;
    }
}
