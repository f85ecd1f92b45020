/*
 * Returns the kotlinx.serialization serializer that NodeList's companion object supplies.
 */
package com.lorvevel.club.network;

import kotlinx.serialization.KSerializer;

public final class NodeListCompanion {
    public final KSerializer serializer() {
        return NodeList.Companion.serializer();
    }
}
