package app.crypto;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import r4.f_2;

import s4.i_2;

/**
 * Session key state plus the send counter. deriveSessionKey must set sessionKey before encrypt or
 * decrypt can succeed.
 */
public final class SecureChannel {

    public SecretKeySpec sessionKey;

    public long sendCounter;

    public SecureChannel() {
        super();
    }

    public static X25519KeyPair generateKeyPair() {
        SecureRandom rng = new SecureRandom();
        ((r6.d_2) r6.e_2.a.get()).getClass();
        t6.e_2 engine = new t6.e_2(rng);
        byte[] encoded = new byte[32];
        int[] coordY = new int[10];
        int[] coordZ = new int[10];
        int[] table = x6.d_2.a;
        byte[] clamped = new byte[32];
        byte[] privateBytes = engine.i;
        System.arraycopy(privateBytes, 0, clamped, 0, 32);
        // X25519 clamping: clears the low three bits, clears bit 255 and sets bit 254. The
        // returned private key keeps the unclamped bytes, so deriveSessionKey clamps again.
        clamped[0] &= 0xf8;
        clamped[31] = (byte) ((clamped[31] & 0x7f) | 0x40);
        x6.a_2 point = new x6.a_2();
        x6.d_2.l();
        // Scalar as little-endian words, adjusted and recoded for the signed comb table
        int[] scalar = new int[8];
        for (int i = 0; i < 8; i++) {
            scalar[i] = o6.b_2.f(i * 4, clamped);
        }
        int lowBitInverted = ~scalar[0];
        int[] order = x6.e_2.a;
        long mask = -(lowBitInverted & 1) & 0xffffffffL;
        long carry = 0L;
        for (int i = 0; i < 8; i++) {
            long sum = (scalar[i] & 0xffffffffL) + (order[i] & mask) + carry;
            scalar[i] = (int) sum;
            carry = sum >>> 32;
        }
        // Shifts the 256-bit scalar right by one, feeding a 1 into the top bit.
        int index = 8;
        int highBit = 1;
        while (--index >= 0) {
            int word = scalar[index];
            scalar[index] = highBit << 31 | word >>> 1;
            highBit = word;
        }
        for (int i = 0; i < 8; i++) {
            scalar[i] = y4.b_2.I(y4.b_2.I(y4.b_2.I(y4.b_2.I(scalar[i], 11141290, 7), 52428, 14), 15728880, 4), 65280, 8);
        }
        int[] precompA = new int[10];
        int[] precompB = new int[10];
        int[] precompC = new int[10];
        int[] temp = new int[10];
        int[] startA = point.a;
        for (int i = 0; i < 10; i++) {
            startA[i] = 0;
        }
        w6.a_2.s(point.b);
        w6.a_2.s(point.c);
        int[] startD = point.d;
        for (int i = 0; i < 10; i++) {
            startD[i] = 0;
        }
        w6.a_2.s(point.e);
        // Fixed-base scalar multiplication with the precomputed table
        int shift = 28;
        int sign = 0;
        while (true) {
            int block = 0;
            int[] pointD;
            int[] pointA;
            while (true) {
                pointD = point.d;
                pointA = point.a;
                if (block >= 8) {
                    break;
                }
                // A 4-bit digit: bit 3 gives the sign and the low three bits, flipped when
                // negative, give the table index 0..7.
                int digit = scalar[block] >>> shift;
                int negate = digit >>> 3 & 1;
                int absolute = (digit ^ -negate) & 7;
                // Each block has 8 entries of 3 x 10 ints, which is 240 ints. Every entry is read
                // under a mask, so memory access does not depend on the digit.
                int offset = block * 240;
                for (int k = 0; k < 8; k++) {
                    int condition = (k ^ absolute) - 1 >> 31;
                    w6.a_2.c(condition, offset, x6.d_2.n, precompA);
                    w6.a_2.c(condition, offset + 10, x6.d_2.n, precompB);
                    w6.a_2.c(condition, offset + 20, x6.d_2.n, precompC);
                    offset += 30;
                }
                // Negates the running point only when this digit's sign differs from the previous
                // one.
                int flip = sign ^ negate;
                w6.a_2.d(pointA, flip);
                w6.a_2.d(pointD, flip);
                int[] pointB = point.b;
                w6.a_2.b(pointB, pointA, pointB, pointA);
                w6.a_2.p(pointA, precompA, pointA);
                w6.a_2.p(pointB, precompB, pointB);
                int[] pointE = point.e;
                w6.a_2.p(pointD, pointE, temp);
                w6.a_2.p(temp, precompC, temp);
                w6.a_2.b(pointB, pointA, pointE, pointD);
                int[] pointC = point.c;
                w6.a_2.b(pointC, temp, pointB, pointA);
                w6.a_2.p(pointA, pointB, pointC);
                w6.a_2.p(pointA, pointD, pointA);
                w6.a_2.p(pointB, pointE, pointB);
                block++;
                sign = negate;
            }
            // Each pass over the 8 blocks handles one 4-bit column, from shift 28 down to 0, with
            // x6.d_2.i between passes.
            shift -= 4;
            if (shift < 0) {
                // Undoes the sign left by the last digit.
                w6.a_2.d(pointA, sign);
                w6.a_2.d(pointD, sign);
                int[] check = new int[10];
                int[] checkX = new int[10];
                int[] checkY = new int[10];
                int[] checkZ = new int[10];
                // Consistency check on the computed point; a failure throws instead of returning a
                // key pair.
                w6.a_2.v(point.a, checkX);
                w6.a_2.v(point.b, checkY);
                w6.a_2.v(point.c, checkZ);
                w6.a_2.p(checkX, checkY, check);
                w6.a_2.w(checkX, checkY, checkX);
                w6.a_2.p(checkX, checkZ, checkX);
                w6.a_2.v(checkZ, checkZ);
                w6.a_2.p(check, x6.d_2.h, check);
                w6.a_2.a(check, checkZ, check);
                w6.a_2.a(check, checkX, check);
                w6.a_2.r(check);
                w6.a_2.r(checkY);
                w6.a_2.r(checkZ);
                int valid = w6.a_2.n(check) & ~w6.a_2.n(checkY);
                if ((~w6.a_2.n(checkZ) & valid) == 0) {
                    throw new IllegalStateException();
                }
                // Converts the result to the Montgomery u-coordinate
                w6.a_2.e(0, 0, point.b, coordY);
                w6.a_2.e(0, 0, point.c, coordZ);
                w6.a_2.b(coordZ, coordY, coordY, coordZ);
                w6.a_2.m(coordZ, coordZ);
                w6.a_2.p(coordY, coordZ, coordY);
                w6.a_2.r(coordY);
                w6.a_2.j(0, 0, encoded, coordY);
                w6.a_2.j(5, 16, encoded, coordY);
                byte[] copy = new byte[32];
                System.arraycopy(encoded, 0, copy, 0, 32);
                byte[] pub = y4.b_2.S(copy);
                byte[] priv = y4.b_2.S(privateBytes);
                y4.b_2.O(pub);
                y4.b_2.O(priv);
                return new X25519KeyPair(pub, priv);
            }
            x6.d_2.i(point);
        }
    }

    public final void deriveSessionKey(byte[] myPrivate, byte[] peerPublic, byte[] salt, byte[] serverRandom, String label) {
        try {
            y4.b_2.R("myPrivateKey", myPrivate);
            y4.b_2.R("peerPublicKey", peerPublic);
            y4.b_2.R("serverRandom", serverRandom);
            // Only the first 32 bytes of peerPublic are used, and a shorter array throws at the
            // copy below.
            t6.e_2 agreement = new t6.e_2(myPrivate);
            byte[] u = new byte[32];
            System.arraycopy(peerPublic, 0, u, 0, 32);
            if ((Object) agreement instanceof r6.b_2) {
                throw new IllegalArgumentException("params should not be CryptoServicePurpose");
            }
            ((r6.d_2) r6.e_2.a.get()).getClass();
            byte[] sharedSecret = new byte[32];
            byte[] uCopy = new byte[32];
            System.arraycopy(u, 0, uCopy, 0, 32);
            int[] scalar = new int[8];
            for (int i = 0; i < 8; i++) {
                int offset = i * 4;
                byte[] source = agreement.i;
                int word = (source[offset] & 0xFF)
                        | ((source[offset + 1] & 0xFF) << 8)
                        | ((source[offset + 2] & 0xFF) << 16)
                        | ((source[offset + 3]) << 24);
                scalar[i] = word;
            }
            // Applies the same clamping as key generation, because the stored private key is
            // unclamped.
            scalar[0] = scalar[0] & 0xFFFFFFF8;
            scalar[7] = (scalar[7] & 0x7FFFFFFF) | 0x40000000;
            int[] elemK = new int[10];
            w6.a_2.g(0, 0, uCopy, elemK);
            w6.a_2.g(16, 5, uCopy, elemK);
            // Drops the top bit of the peer u-coordinate, as X25519 requires.
            elemK[9] = elemK[9] & 0x00FFFFFF;
            int[] elemX2 = new int[10];
            w6.a_2.e(0, 0, elemK, elemX2);
            int[] elemZ2 = new int[10];
            elemZ2[0] = 1;
            int[] elemX3 = new int[10];
            elemX3[0] = 1;
            int[] elemZ3 = new int[10];
            int[] elemA = new int[10];
            int[] elemB = new int[10];
            int swap = 1;
            int pos = 254;
            // Montgomery ladder over scalar bits 254 down to 3. Conditional swaps replace
            // branches, so the timing does not depend on the key.
            do {
                w6.a_2.b(elemX3, elemZ3, elemA, elemX3);
                w6.a_2.b(elemX2, elemZ2, elemZ3, elemX2);
                w6.a_2.p(elemA, elemX2, elemA);
                w6.a_2.p(elemX3, elemZ3, elemX3);
                w6.a_2.v(elemZ3, elemZ3);
                w6.a_2.v(elemX2, elemX2);
                w6.a_2.w(elemZ3, elemX2, elemB);
                w6.a_2.o(elemB, elemZ2);
                w6.a_2.a(elemZ2, elemX2, elemZ2);
                w6.a_2.p(elemZ2, elemB, elemZ2);
                w6.a_2.p(elemX2, elemZ3, elemX2);
                w6.a_2.b(elemA, elemX3, elemX3, elemZ3);
                w6.a_2.v(elemX3, elemX3);
                w6.a_2.v(elemZ3, elemZ3);
                w6.a_2.p(elemZ3, elemK, elemZ3);

                pos -= 1;
                int bit = (scalar[(pos) >>> 5] >>> (pos & 0x1F)) & 1;
                int selector = swap ^ bit;
                w6.a_2.f(selector, elemX2, elemX3);
                w6.a_2.f(selector, elemZ2, elemZ3);
                swap = bit;
            } while (pos >= 3);
            // Three plain doublings stand in for bits 2..0, which clamping forces to zero.
            for (int j = 0; j < 3; j++) {
                int[] t42 = new int[10];
                int[] t52 = new int[10];
                w6.a_2.b(elemX2, elemZ2, t42, t52);
                w6.a_2.v(t42, t42);
                w6.a_2.v(t52, t52);
                w6.a_2.p(t42, t52, elemX2);
                w6.a_2.w(t42, t52, t42);
                w6.a_2.o(t42, elemZ2);
                w6.a_2.a(elemZ2, t52, elemZ2);
                w6.a_2.p(elemZ2, t42, elemZ2);
            }
            w6.a_2.m(elemZ2, elemZ2);
            w6.a_2.p(elemX2, elemZ2, elemX2);
            w6.a_2.r(elemX2);
            w6.a_2.j(0, 0, sharedSecret, elemX2);
            w6.a_2.j(5, 16, sharedSecret, elemX2);
            // An all-zero result comes from a low-order peer point and is rejected.
            int acc = 0;
            for (int idx = 0; idx < 32; idx++) acc |= sharedSecret[idx];
            int mask = (acc == 0) ? 1 : 0;
            mask = ~mask & 1;
            if (mask == 0) {
                throw new IllegalStateException("X25519 agreement failed");
            }
            // HKDF-SHA256: extract with salt || serverRandom, then a single expand block
            byte[] ikm = i_2.Z1(salt, serverRandom);
            byte[] info = label.getBytes(k5.a_2.a);
            y4.b_2.Q("getBytes(...)", info);
            Mac mac = Mac.getInstance("HmacSHA256");
            // An empty key is replaced by 32 zero bytes, the HKDF default of hash length.
            // SecretKeySpec throws on an empty key.
            int ikmReducedTo32 = ikm.length == 0 ? 1 : 0;
            byte[] keyParam = (ikmReducedTo32 ^ 1) != 0 ? ikm : new byte[32];
            SecretKeySpec saltKeySpec = new SecretKeySpec(keyParam, "HmacSHA256");
            mac.init(saltKeySpec);
            byte[] prk = mac.doFinal(sharedSecret);
            mac.init(new SecretKeySpec(prk, "HmacSHA256"));
            // Expand step: T(1) = HMAC(PRK, "" || info || 0x01). One block yields 32 bytes, enough
            // for an AES-256 key.
            byte[] salt0 = new byte[0];
            byte[] symKey = new byte[32];
            mac.update(salt0);
            mac.update(info);
            mac.update((byte) 1);
            byte[] tBlock = mac.doFinal();
            y4.b_2.Q("doFinal(...)", tBlock);
            System.arraycopy(tBlock, 0, symKey, 0, Math.min(32, 32));
            sessionKey = new SecretKeySpec(symKey, "AES");
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    /**
     * Output layout: 12-byte nonce, then GCM ciphertext of cmdId || payload with a 16-byte tag.
     */
    public final byte[] encrypt(byte cmdId, byte[] payload) {
        try {
            y4.b_2.R("payload", payload);
            byte[] plaintext = i_2.Z1(new byte[]{cmdId}, payload);
            // The counter advances before the key check, so a failed call still uses up a value.
            long counter = sendCounter++;
            byte[] iv = new byte[12];
            // Writes the counter big-endian into iv[1..8], leaving iv[0] and iv[9..11] zero; for
            // example, counter 1 gives iv[8] = 1.
            for (int i = 7; i > -1; i--) {
                iv[8 - i] = (byte) ((counter >> (i * 8)) & 0xFF);
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKeySpec key = sessionKey;
            if (key == null) {
                y4.b_2.H1("sessionKey");
                throw null;
            }
            // Mode 1 is Cipher.ENCRYPT_MODE, with a 128-bit tag.
            cipher.init(1, key, new GCMParameterSpec(128, iv));
            byte[] ciphertext = cipher.doFinal(plaintext);
            y4.b_2.O(ciphertext);
            return i_2.Z1(iv, ciphertext);
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    /**
     * Expects the layout produced by encrypt: a 12-byte nonce followed by ciphertext and tag.
     */
    public final f_2 decrypt(byte[] data) {
        try {
            byte[] nonce = i_2.b2(data, y4.b_2.K1(0, 12));
            byte[] cipherText = i_2.b2(data, y4.b_2.K1(12, data.length));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKeySpec key = sessionKey;
            if (key == null) {
                y4.b_2.H1("sessionKey");
                throw null;
            }
            // Mode 2 is Cipher.DECRYPT_MODE; a wrong tag makes doFinal throw.
            cipher.init(2, key, new GCMParameterSpec(128, nonce));
            byte[] clear = cipher.doFinal(cipherText);
            // Plaintext from encrypt always has at least the command byte.
            byte cmdId = clear[0];
            byte[] payload = i_2.b2(clear, y4.b_2.K1(1, clear.length));
            return new f_2(Byte.valueOf(cmdId), payload);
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
