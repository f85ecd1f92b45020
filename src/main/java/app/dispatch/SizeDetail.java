package app.dispatch;

import app.sizing.DataMatrixECB;

/**
 * The error-correction block set of one SizeSpec entry: zxing's datamatrix Version.ECBlocks, which
 * zxing keeps package-private. base is the error-correction codewords per block.
 */
public final class SizeDetail {
    public int base;
    public DataMatrixECB[] ranges;

    public SizeDetail() {
    }

    public SizeDetail(int base, DataMatrixECB range) {
        this.base = base;
        this.ranges = new DataMatrixECB[]{range};
    }
}
