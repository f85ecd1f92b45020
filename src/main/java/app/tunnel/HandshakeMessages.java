package app.tunnel;

import app.crypto.ServerHello;

import java.util.Arrays;

/** The bodies of the tunnel handshake's hello messages. */
public final class HandshakeMessages {
    private HandshakeMessages() {}

    /** The ClientHello's body: the client's public key, then its random. */
    public static byte[] clientHelloBody(byte[] publicKey, byte[] random) {
        byte[] body = Arrays.copyOf(publicKey, publicKey.length + random.length);
        System.arraycopy(random, 0, body, publicKey.length, random.length);
        return body;
    }

    /** The ServerHello's body: a 32-byte public key, a 32-byte random, then a signature if any bytes follow. */
    public static ServerHello parseServerHello(byte[] body) {
        return new ServerHello(Arrays.copyOfRange(body, 0, 32), Arrays.copyOfRange(body, 32, 64),
                body.length > 64 ? Arrays.copyOfRange(body, 64, body.length) : null);
    }
}
