package app.mesh

import android.content.Context
import android.util.Base64
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.concurrent.TimeUnit

/** A game node as a peer list names it: its base URL and, when it runs one, its tunnel port. */
@Serializable
data class MeshPeer(
    val id: String,
    val address: String,
    @SerialName("tunnel_port")
    val tunnelPort: Int = 0,
)

/** A peer list whose signature checked out against the root key. */
@Serializable
data class MeshBootstrapResult(val peers: List<MeshPeer> = emptyList())

/**
 * The mesh settings: rootPublicKey (Base64 X.509, EC P-256) signs the peer lists, and
 * bootstrapPeers names the base URLs asked for one, comma-separated.
 */
class MeshConfig(val rootPublicKey: String, val bootstrapPeers: String) {
    /** The first verified peer list the bootstrap peers give, asked in turn; null when none does. */
    suspend fun bootstrap(mesh: MeshBootstrap): MeshBootstrapResult? = withContext(Dispatchers.IO) {
        val rootKey = KeyFactory.getInstance("EC")
            .generatePublic(X509EncodedKeySpec(Base64.decode(rootPublicKey, Base64.DEFAULT)))
        bootstrapPeers.split(',').map { it.trim() }.filter { it.isNotEmpty() }.firstNotNullOfOrNull { peer ->
            runCatching { mesh.fetchPeers(peer, rootKey) }
                .onFailure { Log.w("MeshBootstrap", "peer list from $peer refused: ${it.message}") }
                .getOrNull()
        }
    }
}

/**
 * Asks a bootstrap peer for the peer list (GET /mesh/peers). The body is accepted only with a
 * valid X-Mesh-Signature: Base64 SHA256withECDSA over the body's bytes by the root key.
 */
class MeshBootstrap(context: Context) {
    private val client = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .build()
    private val json = Json { ignoreUnknownKeys = true }

    fun fetchPeers(baseUrl: String, rootKey: PublicKey): MeshBootstrapResult {
        val request = Request.Builder().url(baseUrl.trimEnd('/') + "/mesh/peers").build()
        client.newCall(request).execute().use { response ->
            check(response.isSuccessful) { "HTTP ${response.code}" }
            val body = response.body!!.bytes()
            val signature = Base64.decode(response.header("X-Mesh-Signature") ?: "", Base64.DEFAULT)
            val verifier = Signature.getInstance("SHA256withECDSA")
            verifier.initVerify(rootKey)
            verifier.update(body)
            check(verifier.verify(signature)) { "bad signature" }
            return json.decodeFromString(MeshBootstrapResult.serializer(), String(body, Charsets.UTF_8))
        }
    }
}
