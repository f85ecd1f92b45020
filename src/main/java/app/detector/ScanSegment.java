/*
 * Stores a segment's index, its counts array and two end points; equals and hashCode use only the
 * index, so two segments with the same index match in sets and maps whatever their counts or
 * points.
 */
package app.detector;

import com.google.zxing.ResultPoint;

/** Indexed segment with its counts and two end points; equality by index. */
public final class ScanSegment {
    public final int index;
    public final int[] counts;
    public final ResultPoint[] cells;

    public ScanSegment(int index, int firstEndX, int lastEndX, int segmentLength, int[] counts) {
        this.index = index;
        this.counts = counts;
        float length = segmentLength;
        // Both points share the segment length as their y value; the first and last end positions
        // become their x values.
        this.cells = new ResultPoint[]{ new ResultPoint(firstEndX, length), new ResultPoint(lastEndX, length) };
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof ScanSegment) {
            return this.index == ((ScanSegment) other).index;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.index;
    }
}
