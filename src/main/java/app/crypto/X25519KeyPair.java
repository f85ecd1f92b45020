/*
 * Pairs an X25519 public key with its private key, as produced by generateKeyPair, holding both as
 * the given arrays and supplying equals, hashCode and toString over them.
 */
package app.crypto;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

public final class X25519KeyPair {

    public final byte[] publicKey;

    public final byte[] privateKey;

    public X25519KeyPair(byte[] publicKey, byte[] privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof X25519KeyPair)) {
            return false;
        }
        X25519KeyPair that = (X25519KeyPair) other;
        // Compares both keys by Intrinsics.areEqual; the objects are never compared by reference.
        return Intrinsics.areEqual(this.publicKey, that.publicKey) && Intrinsics.areEqual(this.privateKey, that.privateKey);
    }

    @Override
    public final int hashCode() {
        // publicKey is the weighted term, so the result is 31 * hash(publicKey) +
        // hash(privateKey), and swapping the two arrays changes the hash.
        return Arrays.hashCode(privateKey) + (Arrays.hashCode(publicKey) * 31);
    }

    @Override
    public final String toString() {
        return "X25519KeyPair(publicKey=" + Arrays.toString(publicKey) + ", privateKey=" + Arrays.toString(privateKey) + ")";
    }
}
