package app.tunnel

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.Socket
import java.nio.ByteBuffer

/** Records on the tunnel socket: each is a 4-byte big-endian length and then its bytes. */
class FrameQueue(private val socket: Socket) {
    private val input = DataInputStream(BufferedInputStream(socket.getInputStream()))
    private val output = DataOutputStream(BufferedOutputStream(socket.getOutputStream()))

    /**
     * The opening record: channel id, handshake timeout in ms and flags as 4-byte integers, then the
     * tag in UTF-8. Reads time out after that long until the handshake is done.
     */
    fun sendHandshake(channelId: Int, timeoutMs: Int, flags: Int, tag: String) {
        socket.soTimeout = timeoutMs
        write(ByteBuffer.allocate(12).putInt(channelId).putInt(timeoutMs).putInt(flags).array() + tag.toByteArray())
    }

    @Synchronized
    fun write(record: ByteArray) {
        output.writeInt(record.size)
        output.write(record)
        output.flush()
    }

    /** Blocks until a whole record has arrived; the end of the stream throws EOFException. */
    fun read(): ByteArray = ByteArray(input.readInt()).also { input.readFully(it) }
}
