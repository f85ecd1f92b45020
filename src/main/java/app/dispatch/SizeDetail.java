package app.dispatch;

import app.sizing.ECB;

/**
 * The error-correction block set of one SizeSpec entry: zxing's datamatrix Version.ECBlocks, which
 * zxing keeps package-private. base is the error-correction codewords per block.
 */
public final class SizeDetail {
    public int base;
    public ECB[] ranges;

    public SizeDetail() {
    }

    public SizeDetail(int base, ECB range) {
        this.base = base;
        this.ranges = new ECB[]{range};
    }
}
