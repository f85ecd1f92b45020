package app.ui;

/**
 * A run of equal blocks in an ECBlocks: zxing's datamatrix Version.ECB, which zxing keeps
 * package-private. value is the data codewords per block; kind is left at 0.
 */
public final class SizeRange {
    private final int count;
    public final int value;
    public int kind;

    public SizeRange(int count, int value) {
        this.count = count;
        this.value = value;
    }

    public int count() {
        return count;
    }
}
