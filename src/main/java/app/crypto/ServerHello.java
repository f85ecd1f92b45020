/*
 * Holds the server's public key, random and signature as the arrays passed to the constructor,
 * with no copies made, and gives the holder value-style equals, hashCode and toString.
 */
package app.crypto;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class ServerHello {

    public final byte[] publicKey;

    public final byte[] random;

    public final byte[] signature;

    public ServerHello(byte[] publicKey, byte[] random, byte[] signature) {
        this.publicKey = publicKey;
        this.random = random;
        this.signature = signature;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ServerHello)) {
            return false;
        }
        ServerHello that = (ServerHello) other;
        return Intrinsics.areEqual(this.publicKey, that.publicKey)
                && Intrinsics.areEqual(this.random, that.random)
                && Intrinsics.areEqual(this.signature, that.signature);
    }

    @Override
    public final int hashCode() {
        // Combines the three content hashes with multiplier 31 in field order; Arrays.hashCode
        // gives 0 for a null array, and the explicit check does the same for signature.
        int hash = Arrays.hashCode(publicKey);
        int result = (hash * 31) + Arrays.hashCode(random);
        byte[] signatureBytes = signature;
        return result * 31 + (signatureBytes == null ? 0 : Arrays.hashCode(signatureBytes));
    }

    @Override
    public final String toString() {
        String pubStr = Arrays.toString(publicKey);
        String rndStr = Arrays.toString(random);
        String signatureStr = Arrays.toString(signature);
        // Arrays.toString prints each array as a bracketed list of signed bytes, or "null" for a
        // null array.
        return new StringBuilder("ServerHello(publicKey=").append(pubStr).append(", random=").append(rndStr)
                .append(", signature=").append(signatureStr).append(")").toString();
    }
}
