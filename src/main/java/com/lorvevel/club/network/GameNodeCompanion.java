/*
 * Returns the kotlinx.serialization serializer that GameNode's companion object supplies.
 */
package com.lorvevel.club.network;

import kotlinx.serialization.KSerializer;

public final class GameNodeCompanion {
    public final KSerializer serializer() {
        return GameNode.Companion.serializer();
    }
}
