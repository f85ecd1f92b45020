/*
 * Checks the mesh bootstrap run through the application's meshConfig. It reads a peer list from
 * the local bootstrap server, accepts it only when it verifies against the root public key set as
 * a system property, and NodeList turns an accepted peer into a game node. The first bootstrap
 * peer is a closed port, so every run also passes over a peer that cannot be reached.
 */
package app.mesh

import com.lorvevel.club.App
import com.lorvevel.club.network.NodeList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.mesh.MeshBootstrapServer

@RunWith(RobolectricTestRunner::class)
class MeshBootstrapTest {
    private val server = MeshBootstrapServer()

    @Before
    fun start() {
        server.addPeer("node-1", "http://127.0.0.1:8081/", 18443)
        // The first bootstrap peer is down: the next one is asked.
        System.setProperty("mesh.bootstrapPeers", "http://127.0.0.1:1, http://127.0.0.1:${server.start()}")
    }

    @After
    fun stop() {
        server.stop()
        System.clearProperty("mesh.bootstrapPeers")
        System.clearProperty("mesh.rootPublicKey")
    }

    private fun bootstrap(rootKey: String): MeshBootstrapResult? {
        // The key is set before bootstrap reads it, and stop clears it again after each test.
        System.setProperty("mesh.rootPublicKey", rootKey)
        val app = RuntimeEnvironment.getApplication() as App
        return runBlocking { app.meshConfig.bootstrap(app.meshBootstrap) }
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
        // The root key here is a second server's public key, not the key of the server that serves
        // the list, so bootstrap returns null.
        assertNull(bootstrap(MeshBootstrapServer().publicKeyBase64()))
    }
}
