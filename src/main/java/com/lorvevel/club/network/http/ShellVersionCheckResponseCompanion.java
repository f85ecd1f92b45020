/*
 * Gives callers the single ShellVersionCheckResponse serializer instance through serializer().
 */
package com.lorvevel.club.network.http;

import kotlinx.serialization.KSerializer;

public final class ShellVersionCheckResponseCompanion {
    public final KSerializer serializer() {
        return ShellVersionCheckResponse.$serializer.INSTANCE;
    }
}
