package app.sizing;

/**
 * zxing's Data Matrix version table. Each entry's versionNumber equals its index + 1 in VERSIONS,
 * from 1 to 30. Versions 1–24 are square (symbolSizeRows == symbolSizeColumns); versions 25–30
 * have distinct row and column sizes, for the symbol and for its data regions.
 */
public final class SizeSpec {
    public static final SizeSpec[] VERSIONS;

    static {
        // Level 24 is the only entry with two ranges. Its ecBlocks is built by assigning fields
        // before it is placed in the table.
        ECBlocks ecBlocks24 = new ECBlocks();
        ecBlocks24.ecCodewords = 62;
        ecBlocks24.ecBlocks = new ECB[]{new ECB(8, 156), new ECB(2, 155)};
        VERSIONS = new SizeSpec[]{
                new SizeSpec(1, 10, 10, 8, 8,
                        new ECBlocks(5, new ECB(1, 3))),
                new SizeSpec(2, 12, 12, 10, 10,
                        new ECBlocks(7, new ECB(1, 5))),
                new SizeSpec(3, 14, 14, 12, 12,
                        new ECBlocks(10, new ECB(1, 8))),
                new SizeSpec(4, 16, 16, 14, 14,
                        new ECBlocks(12, new ECB(1, 12))),
                new SizeSpec(5, 18, 18, 16, 16,
                        new ECBlocks(14, new ECB(1, 18))),
                new SizeSpec(6, 20, 20, 18, 18,
                        new ECBlocks(18, new ECB(1, 22))),
                new SizeSpec(7, 22, 22, 20, 20,
                        new ECBlocks(20, new ECB(1, 30))),
                new SizeSpec(8, 24, 24, 22, 22,
                        new ECBlocks(24, new ECB(1, 36))),
                new SizeSpec(9, 26, 26, 24, 24,
                        new ECBlocks(28, new ECB(1, 44))),
                new SizeSpec(10, 32, 32, 14, 14,
                        new ECBlocks(36, new ECB(1, 62))),
                new SizeSpec(11, 36, 36, 16, 16,
                        new ECBlocks(42, new ECB(1, 86))),
                new SizeSpec(12, 40, 40, 18, 18,
                        new ECBlocks(48, new ECB(1, 114))),
                new SizeSpec(13, 44, 44, 20, 20,
                        new ECBlocks(56, new ECB(1, 144))),
                new SizeSpec(14, 48, 48, 22, 22,
                        new ECBlocks(68, new ECB(1, 174))),
                new SizeSpec(15, 52, 52, 24, 24,
                        new ECBlocks(42, new ECB(2, 102))),
                new SizeSpec(16, 64, 64, 14, 14,
                        new ECBlocks(56, new ECB(2, 140))),
                new SizeSpec(17, 72, 72, 16, 16,
                        new ECBlocks(36, new ECB(4, 92))),
                new SizeSpec(18, 80, 80, 18, 18,
                        new ECBlocks(48, new ECB(4, 114))),
                new SizeSpec(19, 88, 88, 20, 20,
                        new ECBlocks(56, new ECB(4, 144))),
                new SizeSpec(20, 96, 96, 22, 22,
                        new ECBlocks(68, new ECB(4, 174))),
                new SizeSpec(21, 104, 104, 24, 24,
                        new ECBlocks(56, new ECB(6, 136))),
                new SizeSpec(22, 120, 120, 18, 18,
                        new ECBlocks(68, new ECB(6, 175))),
                new SizeSpec(23, 132, 132, 20, 20,
                        new ECBlocks(62, new ECB(8, 163))),
                new SizeSpec(24, 144, 144, 22, 22,
                        ecBlocks24),
                new SizeSpec(25, 8, 18, 6, 16, new ECBlocks(7, new ECB(1, 5))),
                new SizeSpec(26, 8, 32, 6, 14, new ECBlocks(11, new ECB(1, 10))),
                new SizeSpec(27, 12, 26, 10, 24, new ECBlocks(14, new ECB(1, 16))),
                new SizeSpec(28, 12, 36, 10, 16, new ECBlocks(18, new ECB(1, 22))),
                new SizeSpec(29, 16, 36, 14, 16, new ECBlocks(24, new ECB(1, 32))),
                new SizeSpec(30, 16, 48, 14, 22, new ECBlocks(28, new ECB(1, 49))),
        };
    }

    public final int versionNumber;
    public final int symbolSizeRows;
    public final int symbolSizeColumns;
    public final int dataRegionSizeRows;
    public final int dataRegionSizeColumns;
    public final int totalCodewords;

    public final ECBlocks ecBlocks;

    /**
     * totalCodewords is derived once, here, as the sum over ecBlocks.ecBlocks of (dataCodewords + ecCodewords) *
     * count. ECBlocks' ecCodewords and ecBlocks are assignable fields, so changing them after
     * construction does not update totalCodewords. An empty ecBlocks array gives 0.
     */
    public SizeSpec(int versionNumber, int symbolSizeRows, int symbolSizeColumns, int dataRegionSizeRows, int dataRegionSizeColumns, ECBlocks ecBlocks) {
        this.versionNumber = versionNumber;
        this.symbolSizeRows = symbolSizeRows;
        this.symbolSizeColumns = symbolSizeColumns;
        this.dataRegionSizeRows = dataRegionSizeRows;
        this.dataRegionSizeColumns = dataRegionSizeColumns;
        this.ecBlocks = ecBlocks;
        int base = ecBlocks.ecCodewords;
        ECB[] ranges = ecBlocks.ecBlocks;
        int total = 0;
        // Sum of (dataCodewords + base) * count over all ranges
        for (ECB range : ranges) {
            int count = range.count();
            int computed;
            // Kind 2 and every other kind both take range.dataCodewords, so kind has no effect on the
            // total.
            switch (range.kind)
            {
                case 2:
                    computed = range.dataCodewords;
                    break;
                default:
                    computed = range.dataCodewords;
                    break;
            }
            // Plain int arithmetic with no overflow check. The table values stay small.
            total += (computed + base) * count;
        }
        this.totalCodewords = total;
    }

    /**
     * Prints only the versionNumber, e.g. "24" for the version-24 entry.
     */
    @Override
    public final String toString() {
        return String.valueOf(versionNumber);
    }
}
