package app.util;

import app.crypto.ServerHello;

import java.util.Arrays;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.text.CharsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

/**
 * Library statics under the names the tunnel code calls them by.
 */
public final class Coroutines {
    private Coroutines() {}

    public static int checkRadix(int radix) {
        return CharsKt.checkRadix(radix);
    }

    /** The ClientHello's body: the client's public key, then its random. */
    public static byte[] sharedSecret(byte[] publicKey, byte[] random) {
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
