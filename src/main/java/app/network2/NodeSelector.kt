package app.network2

import com.lorvevel.club.network.GameNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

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
}
