package app.dispatch;

import app.ui.SizeRange;

/**
 * The error-correction block set of one SizeSpec entry: zxing's datamatrix Version.ECBlocks, which
 * zxing keeps package-private. base is the error-correction codewords per block.
 */
public final class SizeDetail {
    public int base;
    public SizeRange[] ranges;

    public SizeDetail() {
    }

    public SizeDetail(int base, SizeRange range) {
        this.base = base;
        this.ranges = new SizeRange[]{range};
    }
}
