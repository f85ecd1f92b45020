package com.lorvevel.club.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import kotlinx.serialization.json.Json;
import org.junit.Test;

public class UpdateApiEnvelopeTest {
    private static final Json JSON = Json.Default;

    @Test
    public void envelopeDecodesWithDefaultsAndRoundTrips() {
        UpdateApiEnvelope envelope = (UpdateApiEnvelope) JSON.decodeFromString(UpdateApiEnvelope.Companion.serializer(),
                "{\"code\":0,\"message\":\"ok\",\"data\":{\"has_update\":true,\"version\":\"1.2.0\",\"sha256\":\"ab12\",\"size\":2048,\"store_url\":\"https://s\"}}");
        ShellVersionCheckResponse data = envelope.data;
        assertEquals(0, envelope.code);
        assertEquals("1.2.0", data.version);
        assertEquals(2048L, data.size);
        assertFalse(data.mandatory);
        assertEquals("", data.releaseNotes);
        assertTrue(data.isValid());

        String encoded = JSON.encodeToString(UpdateApiEnvelope.Companion.serializer(), envelope);
        // Fields at their defaults are left out, and decode back to the same defaults.
        assertFalse(encoded.contains("release_notes"));
        assertEquals(envelope, JSON.decodeFromString(UpdateApiEnvelope.Companion.serializer(), encoded));
    }
}
