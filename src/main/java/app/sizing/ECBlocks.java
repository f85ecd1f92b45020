package app.sizing;

/**
 * The error-correction block set of one SizeSpec entry: zxing's datamatrix Version.ECBlocks, which
 * zxing keeps package-private. ecCodewords is the error-correction codewords per block.
 */
public final class ECBlocks {
    public int ecCodewords;
    public ECB[] ecBlocks;

    public ECBlocks() {
    }

    public ECBlocks(int ecCodewords, ECB ecBlocks) {
        this.ecCodewords = ecCodewords;
        this.ecBlocks = new ECB[]{ecBlocks};
    }
}
