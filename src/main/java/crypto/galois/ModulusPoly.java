package j;

import crypto.galois.GaloisField929;

/**
 * zxing's pdf417 ModulusPoly (package-private in zxing): a polynomial over GF(929), its
 * coefficients highest degree first.
 */
public final class b0_2 {
    public final GaloisField929 field;
    public final int[] coefficients;

    public b0_2(GaloisField929 field, int[] coefficients) {
        this.field = field;
        this.coefficients = coefficients;
    }
}
