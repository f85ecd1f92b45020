package app.mesh

import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.lorvevel.club.network.NodeList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.mesh.MeshBootstrapServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MeshBootstrapTest {
    private val server = MeshBootstrapServer(MeshBootstrapServer.newRootKey())
    private var port = 0

    @Before
    fun start() {
        server.addPeer("node-1", "http://127.0.0.1:8081/", 18443)
        port = server.start()
    }

    @After
    fun stop() = server.stop()

    private fun bootstrap(rootKey: String) = runBlocking {
        // The first bootstrap peer is down: the next one is asked.
        MeshConfig(rootKey, "http://127.0.0.1:1, http://127.0.0.1:$port")
            .bootstrap(MeshBootstrap(RuntimeEnvironment.getApplication()))
    }

    @Test
    fun signedPeerListBecomesGameNodes() {
        val node = NodeList.fromPeers(bootstrap(server.publicKeyBase64())!!.peers).gameNodes.single()
        assertEquals("http://127.0.0.1:8081", node.apiBaseUrl)
        assertEquals("ws://127.0.0.1:8081/ws", node.wsUrl)
        assertEquals(18443, node.tunnelPort)
    }

    @Test
    fun listSignedByAnotherKeyIsRefused() {
        val otherKey = MeshBootstrapServer(MeshBootstrapServer.newRootKey()).publicKeyBase64()
        assertNull(bootstrap(otherKey))
    }
}
