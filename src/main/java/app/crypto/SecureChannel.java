/*
 * Derives an AES session key from an X25519 exchange and uses it to seal and open command messages
 * with AES-GCM. deriveSessionKey must run before encrypt or decrypt, which share the sessionKey
 * field. encrypt takes its nonce from sendCounter and advances it by one per call, emitting nonce,
 * ciphertext and tag; decrypt splits that layout back into a command byte and payload. Each method
 * passes any throwable through rethrow, so checked exceptions reach the caller unwrapped.
 */
package app.crypto;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;

import kotlin.Pair;

import kotlin.collections.ArraysKt;

public final class SecureChannel {

    /**
     * Null until deriveSessionKey runs; encrypt and decrypt throw while it is unset, and a later
     * derivation replaces it.
     */
    public SecretKeySpec sessionKey;

    /**
     * Next nonce value; the first encrypt uses 0, and deriving a new key does not reset it.
     */
    public long sendCounter;

    /**
     * Draws the private key from a fresh SecureRandom and returns both encodings, public key
     * first.
     */
    public static X25519KeyPair generateKeyPair() {
        X25519PrivateKeyParameters privateKey = new X25519PrivateKeyParameters(new SecureRandom());
        return new X25519KeyPair(privateKey.generatePublicKey().getEncoded(), privateKey.getEncoded());
    }

    public final void deriveSessionKey(byte[] myPrivate, byte[] peerPublic, byte[] salt, byte[] serverRandom, String label) {
        try {
            Intrinsics.checkNotNullParameter(myPrivate, "myPrivateKey");
            Intrinsics.checkNotNullParameter(peerPublic, "peerPublicKey");
            Intrinsics.checkNotNullParameter(serverRandom, "serverRandom");
            // Only the first 32 bytes of peerPublic are used, and a shorter array throws. An
            // all-zero result comes from a low-order peer point and is rejected.
            byte[] sharedSecret = new byte[32];
            new X25519PrivateKeyParameters(myPrivate).generateSecret(new X25519PublicKeyParameters(peerPublic, 0), sharedSecret, 0);
            // HKDF-SHA256: extract with salt || serverRandom, then a single expand block
            byte[] ikm = ArraysKt.plus(salt, serverRandom);
            byte[] info = label.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(info, "getBytes(...)");
            Mac mac = Mac.getInstance("HmacSHA256");
            // SecretKeySpec rejects an empty key, so when salt and serverRandom are both empty a
            // 32-byte zero array takes their place.
            byte[] keyParam = ikm.length != 0 ? ikm : new byte[32];
            SecretKeySpec saltKeySpec = new SecretKeySpec(keyParam, "HmacSHA256");
            mac.init(saltKeySpec);
            byte[] prk = mac.doFinal(sharedSecret);
            mac.init(new SecretKeySpec(prk, "HmacSHA256"));
            byte[] emptyBlock = new byte[0];
            byte[] symKey = new byte[32];
            // T(0) is empty, so this update adds nothing; the block is HMAC(prk, info || 0x01),
            // and its single 32-byte SHA-256 output fills the whole key.
            mac.update(emptyBlock);
            mac.update(info);
            mac.update((byte) 1);
            byte[] tBlock = mac.doFinal();
            Intrinsics.checkNotNullExpressionValue(tBlock, "doFinal(...)");
            System.arraycopy(tBlock, 0, symKey, 0, 32);
            sessionKey = new SecretKeySpec(symKey, "AES");
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    public final byte[] encrypt(byte cmdId, byte[] payload) {
        try {
            Intrinsics.checkNotNullParameter(payload, "payload");
            byte[] plaintext = ArraysKt.plus(new byte[]{cmdId}, payload);
            long counter = sendCounter++;
            byte[] iv = new byte[12];
            // Writes the counter big-endian into iv[1..8]: i=7 lands in iv[1] and i=0 in iv[8], so
            // counter 258 gives iv[7]=1 and iv[8]=2, while iv[0] and iv[9..11] stay zero.
            for (int i = 7; i > -1; i--) {
                iv[8 - i] = (byte) ((counter >> (i * 8)) & 0xFF);
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKeySpec key = sessionKey;
            if (key == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sessionKey");
                throw null;
            }
            // GCM with a 128-bit tag.
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] ciphertext = cipher.doFinal(plaintext);
            Intrinsics.checkNotNull(ciphertext);
            // Output is the 12-byte nonce, then the encrypted cmdId and payload, then the 16-byte
            // tag, so payload.length + 29 bytes in all.
            return ArraysKt.plus(iv, ciphertext);
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    public final Pair decrypt(byte[] data) {
        try {
            // Input shorter than 12 bytes makes this slice throw.
            byte[] nonce = ArraysKt.sliceArray(data, RangesKt.until(0, 12));
            byte[] cipherText = ArraysKt.sliceArray(data, RangesKt.until(12, data.length));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKeySpec key = sessionKey;
            if (key == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sessionKey");
                throw null;
            }
            // A wrong tag makes doFinal throw.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, nonce));
            byte[] clear = cipher.doFinal(cipherText);
            // An authenticated empty plaintext would make this index throw; encrypt never produces
            // one because it prepends cmdId.
            byte cmdId = clear[0];
            byte[] payload = ArraysKt.sliceArray(clear, RangesKt.until(1, clear.length));
            return new Pair(Byte.valueOf(cmdId), payload);
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
