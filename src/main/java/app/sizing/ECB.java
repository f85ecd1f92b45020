package app.sizing;

/**
 * A run of equal blocks in an ECBlocks: zxing's datamatrix Version.ECB, which zxing keeps
 * package-private. dataCodewords is per block; kind is left at 0.
 */
public final class ECB {
    private final int count;
    public final int dataCodewords;
    public int kind;

    public ECB(int count, int dataCodewords) {
        this.count = count;
        this.dataCodewords = dataCodewords;
    }

    public int count() {
        return count;
    }
}
