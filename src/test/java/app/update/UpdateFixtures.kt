/*
 * Builds the update tests' environment. UpdateFixture starts an UpdateServer on a folder,
 * registers it as the upstream update_service for the proxy SDK started from a minimal entry, and
 * points an UpdateProxyClient at the proxy's listen port. The helpers write web/<version>.zip,
 * shell/<version>.apk and update.properties into that folder, where the tests expect the server to
 * find them. CuttingProxy sits in front of a port and cuts the first response short, so downloads
 * break part way.
 */
package app.update

import com.zalrono.sdk.ZalronoSdk
import stubs.update.UpdateServer
import stubs.zalrono.ZalronoUpstreams
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.util.Collections
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.concurrent.thread

/** A folder for the update server stand-in, the server on it as update_service behind the proxy SDK, and a client through that proxy. */
class UpdateFixture(val folder: File, secret: String? = null) {
    /**
     * The secret is passed to the server. With it set, the tests expect a 401 when the client
     * sends no secret.
     */
    val server = UpdateServer(folder, secret)
    /**
     * The upstream mapping is set inside let, before startFromEntrySync runs, so the started proxy
     * already knows update_service.
     */
    val proxy = ZalronoUpstreams.set("update_service=http://127.0.0.1:${server.start()}").let {
        ZalronoSdk.startFromEntrySync("{\"tenant_id\":\"t\",\"app_id\":\"a\"}", "t", "a", "k", "v", "127.0.0.1", 0)
    }
    val port = proxy.listenAddr.substringAfterLast(':').toInt()
    /**
     * The client reaches update_service through the proxy over http, never by talking to the
     * server directly.
     */
    val client = UpdateProxyClient("http://127.0.0.1:$port", "update_service", "http")

    fun webPackage(version: String, files: Map<String, String>): File = webPackage(folder, version, files)

    fun shellPackage(version: String, bytes: ByteArray): File = shellPackage(folder, version, bytes)

    fun settings(text: String) = settings(folder, text)
}

/** The update server stand-in's files in its folder: a web package, a shell package, its settings. */
fun webPackage(folder: File, version: String, files: Map<String, String>): File =
    File(folder, "web/$version.zip").also { zip ->
        zip.parentFile.mkdirs()
        // Each map entry becomes one zip entry, with its text written as UTF-8 bytes.
        ZipOutputStream(zip.outputStream()).use { out ->
            files.forEach { (name, text) ->
                out.putNextEntry(ZipEntry(name))
                out.write(text.toByteArray())
            }
        }
    }

fun shellPackage(folder: File, version: String, bytes: ByteArray): File =
    File(folder, "shell/$version.apk").also { it.parentFile.mkdirs(); it.writeBytes(bytes) }

fun settings(folder: File, text: String) = File(folder, "update.properties").writeText(text)

/**
 * This gives the same lower-case hex form as ApkChecks.fileHash, so tests can compare it with the
 * sha256 fields the server reports.
 */
fun sha256(file: File): String = MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { "%02x".format(it) }

/**
 * A plain forward proxy in front of the stand-in that drops the first connection after
 * cutAfterBytes bytes of its response, as a broken network would. It keeps each request it passes.
 */
class CuttingProxy(private val targetPort: Int, private val cutAfterBytes: Int, listenPort: Int = 0) {
    /**
     * Binds only the loopback address. A listenPort of 0 lets the system choose a free port, which
     * is read back into port.
     */
    private val listener = ServerSocket(listenPort, 50, InetAddress.getLoopbackAddress())
    val port = listener.localPort
    /**
     * The list is synchronized because pipe threads add to it while the test thread reads it.
     */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    init {
        // The accept loop ends when close() makes accept throw, which runCatching turns into null
        // and then break.
        thread(isDaemon = true) {
            var first = true
            while (true) {
                val client = runCatching { listener.accept() }.getOrNull() ?: break
                // Each accepted client gets its own new connection to the target port.
                val upstream = Socket(InetAddress.getLoopbackAddress(), targetPort)
                // Only the first connection's response is capped. With cutAfterBytes 60_000, the
                // first download stops after 60,000 bytes and later ones pass in full.
                val limit = if (first) cutAfterBytes else Int.MAX_VALUE
                first = false
                // Request bytes pass without a cap and are recorded. Response bytes are never
                // recorded.
                thread(isDaemon = true) { pipe(client, upstream, Int.MAX_VALUE, true) }
                thread(isDaemon = true) { pipe(upstream, client, limit, false) }
            }
        }
    }

    private fun pipe(from: Socket, to: Socket, limit: Int, record: Boolean) {
        val buffer = ByteArray(4096)
        var passed = 0
        try {
            while (passed < limit) {
                // Reading at most limit - passed stops the copy at exactly limit. With 57,344
                // bytes passed and a limit of 60,000, at most 2,656 more are read.
                val read = from.getInputStream().read(buffer, 0, minOf(buffer.size, limit - passed))
                if (read < 0) break
                // Each read is stored as its own string, so one request may be split across
                // several entries.
                if (record) requests.add(String(buffer, 0, read))
                to.getOutputStream().write(buffer, 0, read)
                passed += read
            }
        } catch (closed: Exception) {
        } finally {
            // Both sockets close when either side ends, fails or reaches the limit, which cuts the
            // connection in both directions.
            from.close()
            to.close()
        }
    }

    /**
     * Only the listener closes here. Connections already open go on until their pipes end.
     */
    fun close() = listener.close()
}
