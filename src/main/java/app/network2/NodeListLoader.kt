/*
 * Loads the game node list, preferring a downloaded cached_nodes.json in app storage over the
 * bundled nodes.json asset, and filters whichever list it uses against the bundled one. A node
 * passes only if its API and WebSocket URLs parse with the required schemes and its normalized key
 * equals the key of some bundled node. The companion's helpers work only on the NodeList and
 * GameNode values passed to them.
 */
package app.network2

import android.content.Context
import com.funpoker.app.BuildConfig
import com.lorvevel.club.network.GameNode
import com.lorvevel.club.network.NodeList
import kotlinx.serialization.json.Json
import java.io.File
import java.net.URI
import java.util.Locale

class NodeListLoader(val context: Context) {

    val json = Json { ignoreUnknownKeys = true }

    fun loadNodes(): NodeList {
        val bundled = loadBundledNodes()
        val downloadedFile = File(context.filesDir, "cached_nodes.json")

        // If the file can't be read or decoded, or all of its nodes fail filtering, the result
        // falls back to the filtered bundled list, and that fallback can itself be empty.
        if (downloadedFile.exists()) {
            return try {
                val content = downloadedFile.readText(Charsets.UTF_8)
                val filtered = filterNodes(json.decodeFromString(NodeList.serializer(), content), bundled)
                if (filtered.gameNodes.isNotEmpty()) {
                    filtered
                } else {
                    filterNodes(bundled, bundled)
                }
            } catch (e: Exception) {
                filterNodes(bundled, bundled)
            }
        }
        return filterNodes(bundled, bundled)
    }

    fun loadBundledNodes(): NodeList {
        return try {
            val content = context.assets.open("nodes.json")
                .bufferedReader()
                .use { it.readText() }
            json.decodeFromString(NodeList.serializer(), content)
        } catch (e: Exception) {
            NodeList()
        }
    }

    companion object {

        // Keeps only candidate nodes with valid endpoints whose normalized key matches a trusted node.
        fun filterNodes(candidate: NodeList, trusted: NodeList): NodeList {
            // With IS_DEBUG_ENV set, the candidate list is returned as it is, with no URL checks
            // and no key matching.
            if (BuildConfig.IS_DEBUG_ENV) return candidate

            val trustedKeys = trusted.gameNodes
                .mapNotNull { buildNodeKey(it) }
                .toSet()

            val filteredNodes = candidate.gameNodes.filter { node ->
                if (!isValidNodeUrl(node.apiBaseUrl, "https") || !isValidNodeUrl(node.wsUrl, "wss")) {
                    return@filter false
                }
                val key = buildNodeKey(node) ?: return@filter false
                key in trustedKeys
            }

            return candidate.copy(gameNodes = filteredNodes)
        }

        /** Primary nodes first, then the secondary ones whose id is not among them. */
        fun mergeNodeLists(primary: NodeList, secondary: NodeList): NodeList {
            val ids = primary.gameNodes.map { it.id }.toSet()
            // For example, primary ids a and b with secondary ids b and c give a, b, c, with b
            // taken from primary.
            return primary.copy(gameNodes = primary.gameNodes + secondary.gameNodes.filter { it.id !in ids })
        }

        fun buildNodeKey(node: GameNode): String? {
            val apiBase = normalizeUrl(node.apiBaseUrl, "https") ?: return null
            val wsUrl = normalizeUrl(node.wsUrl, "wss") ?: return null
            return "$apiBase|$wsUrl|${node.tunnelPort}"
        }

        fun normalizeUrl(url: String?, expectedScheme: String): String? {
            return try {
                val uri = URI(url)
                val host = uri.host
                // A null url makes URI throw, and so does bad syntax. Both are caught below and
                // return null, as a wrong scheme or a missing host does.
                if (!uri.scheme.equals(expectedScheme, ignoreCase = true) || host == null || host.isBlank()) {
                    return null
                }

                val normalizedScheme = uri.scheme.lowercase(Locale.ROOT)
                val normalizedHost = uri.host.lowercase(Locale.ROOT)
                val normalizedPort = if (uri.port >= 0) ":${uri.port}" else ""
                val normalizedPath = uri.rawPath.orEmpty().trimEnd('/')
                val normalizedQuery = uri.rawQuery?.let { "?$it" }.orEmpty()
                "$normalizedScheme://$normalizedHost$normalizedPort$normalizedPath$normalizedQuery"
            } catch (e: Throwable) {
                null
            }
        }

        fun isValidNodeUrl(url: String, expectedScheme: String): Boolean {
            return try {
                val uri = URI(url)
                uri.scheme.equals(expectedScheme, ignoreCase = true) && !uri.host.isNullOrBlank()
            } catch (e: Throwable) {
                false
            }
        }
    }
}
