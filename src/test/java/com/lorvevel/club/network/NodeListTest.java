/*
 * Decodes a one-node list with the default kotlinx.serialization Json and checks that keys left
 * out of the JSON take their defaults: version and tunnel port come back 0, while api_base_url
 * maps to the node's API base URL.
 */
package com.lorvevel.club.network;

import static org.junit.Assert.assertEquals;

import kotlinx.serialization.json.Json;
import org.junit.Test;

public class NodeListTest {
    @Test
    public void nodesJsonDecodesWithDefaults() {
        NodeList list = Json.Default.decodeFromString(NodeList.Companion.serializer(),
                "{\"game_nodes\":[{\"id\":\"n1\",\"name\":\"One\",\"api_base_url\":\"https://a\",\"ws_url\":\"wss://a/ws\"}]}");
        assertEquals(0, list.getVersion());
        GameNode node = list.getGameNodes().get(0);
        assertEquals("https://a", node.getApiBaseUrl());
        assertEquals(0, node.getTunnelPort());
    }
}
