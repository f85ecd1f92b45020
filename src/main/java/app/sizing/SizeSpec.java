package app.sizing;


import app.ui.SizeRange;

/**
 * Size table. Each entry's level equals its index + 1 in SIZES, from 1 to 30. Levels 1–24 are
 * square (width == height); levels 25–30 have distinct width and height and distinct insetX and
 * insetY.
 */
public final class SizeSpec {
    public static final SizeSpec[] SIZES;

    static {
        // Level 24 is the only entry with two ranges. Its detail is built by assigning fields
        // before it is placed in the table.
        ECBlocks detail24 = new ECBlocks();
        detail24.ecCodewords = 62;
        detail24.ecBlocks = new SizeRange[]{new SizeRange(8, 156), new SizeRange(2, 155)};
        SIZES = new SizeSpec[]{
                new SizeSpec(1, 10, 10, 8, 8,
                        new ECBlocks(5, new SizeRange(1, 3))),
                new SizeSpec(2, 12, 12, 10, 10,
                        new ECBlocks(7, new SizeRange(1, 5))),
                new SizeSpec(3, 14, 14, 12, 12,
                        new ECBlocks(10, new SizeRange(1, 8))),
                new SizeSpec(4, 16, 16, 14, 14,
                        new ECBlocks(12, new SizeRange(1, 12))),
                new SizeSpec(5, 18, 18, 16, 16,
                        new ECBlocks(14, new SizeRange(1, 18))),
                new SizeSpec(6, 20, 20, 18, 18,
                        new ECBlocks(18, new SizeRange(1, 22))),
                new SizeSpec(7, 22, 22, 20, 20,
                        new ECBlocks(20, new SizeRange(1, 30))),
                new SizeSpec(8, 24, 24, 22, 22,
                        new ECBlocks(24, new SizeRange(1, 36))),
                new SizeSpec(9, 26, 26, 24, 24,
                        new ECBlocks(28, new SizeRange(1, 44))),
                new SizeSpec(10, 32, 32, 14, 14,
                        new ECBlocks(36, new SizeRange(1, 62))),
                new SizeSpec(11, 36, 36, 16, 16,
                        new ECBlocks(42, new SizeRange(1, 86))),
                new SizeSpec(12, 40, 40, 18, 18,
                        new ECBlocks(48, new SizeRange(1, 114))),
                new SizeSpec(13, 44, 44, 20, 20,
                        new ECBlocks(56, new SizeRange(1, 144))),
                new SizeSpec(14, 48, 48, 22, 22,
                        new ECBlocks(68, new SizeRange(1, 174))),
                new SizeSpec(15, 52, 52, 24, 24,
                        new ECBlocks(42, new SizeRange(2, 102))),
                new SizeSpec(16, 64, 64, 14, 14,
                        new ECBlocks(56, new SizeRange(2, 140))),
                new SizeSpec(17, 72, 72, 16, 16,
                        new ECBlocks(36, new SizeRange(4, 92))),
                new SizeSpec(18, 80, 80, 18, 18,
                        new ECBlocks(48, new SizeRange(4, 114))),
                new SizeSpec(19, 88, 88, 20, 20,
                        new ECBlocks(56, new SizeRange(4, 144))),
                new SizeSpec(20, 96, 96, 22, 22,
                        new ECBlocks(68, new SizeRange(4, 174))),
                new SizeSpec(21, 104, 104, 24, 24,
                        new ECBlocks(56, new SizeRange(6, 136))),
                new SizeSpec(22, 120, 120, 18, 18,
                        new ECBlocks(68, new SizeRange(6, 175))),
                new SizeSpec(23, 132, 132, 20, 20,
                        new ECBlocks(62, new SizeRange(8, 163))),
                new SizeSpec(24, 144, 144, 22, 22,
                        detail24),
                new SizeSpec(25, 8, 18, 6, 16, new ECBlocks(7, new SizeRange(1, 5))),
                new SizeSpec(26, 8, 32, 6, 14, new ECBlocks(11, new SizeRange(1, 10))),
                new SizeSpec(27, 12, 26, 10, 24, new ECBlocks(14, new SizeRange(1, 16))),
                new SizeSpec(28, 12, 36, 10, 16, new ECBlocks(18, new SizeRange(1, 22))),
                new SizeSpec(29, 16, 36, 14, 16, new ECBlocks(24, new SizeRange(1, 32))),
                new SizeSpec(30, 16, 48, 14, 22, new ECBlocks(28, new SizeRange(1, 49))),
        };
    }

    public final int level;
    public final int width;
    public final int height;
    public final int insetX;
    public final int insetY;
    public final int computedValue;

    public final ECBlocks detail;

    /**
     * computedValue is derived once, here, as the sum over detail.ecBlocks of (value + ecCodewords) *
     * count. ECBlocks' ecCodewords and ecBlocks are assignable fields, so changing them after
     * construction does not update computedValue. An empty ecBlocks array gives 0.
     */
    public SizeSpec(int level, int width, int height, int insetX, int insetY, ECBlocks size) {
        this.level = level;
        this.width = width;
        this.height = height;
        this.insetX = insetX;
        this.insetY = insetY;
        this.detail = size;
        int base = size.ecCodewords;
        SizeRange[] ranges = (SizeRange[]) size.ecBlocks;
        int total = 0;
        // Sum of (value + base) * count over all ranges
        for (SizeRange range : ranges) {
            int count = range.count();
            int computed;
            // Kind 2 and every other kind both take range.value, so kind has no effect on the
            // total.
            switch (range.kind)
            {
                case 2:
                    computed = range.value;
                    break;
                default:
                    computed = range.value;
                    break;
            }
            // Plain int arithmetic with no overflow check. The table values stay small.
            total += (computed + base) * count;
        }
        this.computedValue = total;
    }

    /**
     * Prints only the level, e.g. "24" for the level-24 entry.
     */
    @Override
    public final String toString() {
        return String.valueOf(level);
    }
}
