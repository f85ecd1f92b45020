package i2;

import com.google.crypto.tink.CryptoFormat;

/** A key in a primitive set (Tink's Key), and Tink's raw output prefix. */
public abstract class b_2 {
    public static final byte[] a = CryptoFormat.RAW_PREFIX;
}
