package com.lorvevel.club.network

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
)
