/*
 * Exposes the UpdateApiEnvelope serializer singleton through serializer().
 */
package com.lorvevel.club.network.http;

import kotlinx.serialization.KSerializer;

public final class UpdateApiEnvelopeCompanion {
    public final KSerializer serializer() {
        return UpdateApiEnvelope.$serializer.INSTANCE;
    }
}
