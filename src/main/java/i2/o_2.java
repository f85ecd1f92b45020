package i2;

import java.security.GeneralSecurityException;

/** Tink's PrimitiveWrapper: a and c the primitive classes, b wraps a primitive set into one primitive. */
public interface o_2 {
    Class a();

    Object b(h.h_2 primitiveSet) throws GeneralSecurityException;

    Class c();
}
