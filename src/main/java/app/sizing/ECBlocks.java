package app.sizing;

import app.ui.SizeRange;

/**
 * The error-correction block set of one SizeSpec entry: zxing's datamatrix Version.ECBlocks, which
 * zxing keeps package-private. ecCodewords is the error-correction codewords per block.
 */
public final class ECBlocks {
    public int ecCodewords;
    public SizeRange[] ecBlocks;

    public ECBlocks() {
    }

    public ECBlocks(int ecCodewords, SizeRange ecBlocks) {
        this.ecCodewords = ecCodewords;
        this.ecBlocks = new SizeRange[]{ecBlocks};
    }
}
