/*
 * Hands out the serializer that VersionCheckResponse's companion object returns.
 */
package com.lorvevel.club.network.http;

import kotlinx.serialization.KSerializer;

public final class VersionCheckResponseCompanion {
    public final KSerializer serializer() {
        return VersionCheckResponse.Companion.serializer();
    }
}
