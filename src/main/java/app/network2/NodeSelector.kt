package app.network2

import com.lorvevel.club.network.GameNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI

class NodeSelector {

    @Volatile
    var selectedNode: GameNode? = null
        private set

    /**
     * Probes run concurrently on the IO dispatcher, so the call lasts about as long as the slowest
     * probe.
     */
    suspend fun selectNode(nodes: List<GameNode>): GameNode? {
        if (nodes.isEmpty()) {
            return null
        }

        // Each probe yields the node paired with its measured latency.
        val probeResults: List<Pair<GameNode, Long>> = coroutineScope {
            nodes.map { node ->
                async(Dispatchers.IO) { probeNode(node) }
            }.awaitAll()
        }

        // Results at Long.MAX_VALUE never qualify. sortedBy is stable, so equal latencies keep
        // list order.
        val best = probeResults
            .filter { it.second < Long.MAX_VALUE }
            .sortedBy { it.second }
            .firstOrNull()
            ?.first

        // A round with no usable node returns null but leaves the earlier selectedNode in place.
        if (best != null) {
            selectedNode = best
        }

        return best
    }

    /**
     * The node's latency is the time a TCP connect to its API host takes (3 s at most); a node
     * that can't be reached gets Long.MAX_VALUE.
     */
    fun probeNode(node: GameNode): Pair<GameNode, Long> = node to runCatching {
        val uri = URI(node.apiBaseUrl)
        val port = if (uri.port > 0) uri.port else if (uri.scheme.equals("http", ignoreCase = true)) 80 else 443
        val start = System.nanoTime()
        Socket().use { it.connect(InetSocketAddress(uri.host, port), 3000) }
        (System.nanoTime() - start) / 1_000_000
    }.getOrDefault(Long.MAX_VALUE)
}
