/*
 * Checks NodeSelector with two loopback nodes: one on a listening ServerSocket, and one on a port
 * that was bound and then released, so connections to it are refused.
 */
package app.network2

import com.lorvevel.club.network.GameNode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.ServerSocket

class NodeSelectorTest {
    @Test
    fun theReachableNodeIsSelectedAndAnUnreachableOneNeverIs() {
        ServerSocket(0).use { server ->
            val closedPort = ServerSocket(0).use { it.localPort }
            val down = GameNode("down", "Down", "http://127.0.0.1:$closedPort", "ws://127.0.0.1:$closedPort/ws")
            val up = GameNode("up", "Up", "http://127.0.0.1:${server.localPort}", "ws://127.0.0.1:${server.localPort}/ws")
            val selector = NodeSelector()
            // For a node it cannot reach, probeNode puts Long.MAX_VALUE as the second value of its
            // pair.
            assertEquals(Long.MAX_VALUE, selector.probeNode(down).second)
            assertEquals(up, runBlocking { selector.selectNode(listOf(down, up)) })
            assertEquals(up, selector.selectedNode)
            // A round with no usable node keeps the earlier selection.
            assertEquals(null, runBlocking { selector.selectNode(listOf(down)) })
            assertEquals(up, selector.selectedNode)
        }
    }
}
