package com.lorvevel.club.network

import app.mesh.MeshPeer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing game_nodes yields an empty list, and a missing version gives 0.
 */
@Serializable
data class NodeList(
    @SerialName("game_nodes")
    val gameNodes: List<GameNode> = emptyList(),
    val version: Int = 0
) {
    companion object {
        /** One node a peer: the peer's address is its API base, its WebSocket is that address's /ws. */
        fun fromPeers(peers: List<MeshPeer>) = NodeList(peers.map {
            val base = it.address.trimEnd('/')
            GameNode(it.id, it.id, base, base.replaceFirst("http", "ws") + "/ws", it.tunnelPort)
        })
    }
}
