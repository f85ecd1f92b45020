package crypto.galois;

/**
 * zxing's pdf417 ModulusPoly (package-private in zxing): a polynomial over GF(929), its
 * coefficients highest degree first.
 */
public final class ModulusPoly {
    public final GaloisField929 field;
    public final int[] coefficients;

    public ModulusPoly(GaloisField929 field, int[] coefficients) {
        this.field = field;
        this.coefficients = coefficients;
    }
}
