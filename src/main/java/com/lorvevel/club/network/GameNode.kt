/*
 * One game server entry decoded with kotlinx.serialization from snake_case JSON keys; tunnelPort
 * and priority default to 0 when absent.
 */
package com.lorvevel.club.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GameNode(
    val id: String,
    val name: String,
    @SerialName("api_base_url")
    val apiBaseUrl: String,
    @SerialName("ws_url")
    val wsUrl: String,
    @SerialName("tunnel_port")
    val tunnelPort: Int = 0,
    val priority: Int = 0
)
