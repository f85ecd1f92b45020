package crypto.mac;

import java.security.GeneralSecurityException;

/**
 * Tink's PrimitiveWrapper of the API that MacKeyManager was written for (Tink 1.24's wraps a keyset
 * handle instead): wrap turns a primitive set into one primitive.
 */
public interface PrimitiveWrapper {
    Class getPrimitiveClass();

    Object wrap(PrimitiveSet primitiveSet) throws GeneralSecurityException;

    Class getInputPrimitiveClass();
}
