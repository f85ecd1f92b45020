package i2;

import java.security.GeneralSecurityException;

/** Tink's Mac primitive: b computes a tag, a verifies one. */
public interface l_2 {
    byte[] b(byte[] data) throws GeneralSecurityException;

    void a(byte[] tag, byte[] data) throws GeneralSecurityException;
}
