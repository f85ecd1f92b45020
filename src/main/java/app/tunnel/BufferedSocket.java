package app.tunnel;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Socket wrapper whose input comes from an existing buffered stream.
 *
 * Bytes already buffered from the wrapped socket are read again
 * through this socket's input stream.
 */
public final class BufferedSocket extends Socket {
    public final Socket socket;
    public final BufferedInputStream input;

    /**
     * The base Socket is left unconnected. Only the overridden methods forward to the wrapped
     * socket; all other methods report the unconnected base.
     */
    public BufferedSocket(Socket socket, BufferedInputStream input) {
        this.socket = socket;
        this.input = input;
    }

    @Override
    public final InputStream getInputStream() {
        // Returning the buffered stream means bytes it already holds, e.g. after a reset, are
        // delivered again to the reader.
        return input;
    }

    @Override
    public final OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    @Override
    public final void close() throws IOException {
        socket.close();
    }

    @Override
    public final boolean isClosed() {
        return socket.isClosed();
    }

    @Override
    public final boolean isConnected() {
        return socket.isConnected();
    }
}
