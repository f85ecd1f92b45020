package app.detector;

import com.google.zxing.oned.OneDReader;

/** Shared counter arrays and run-length helpers for detectors. */
public abstract class HistogramUtils extends OneDReader {
    public final int[] counts = new int[4];
    public final int[] histogram = new int[8];
    public final float[] values = new float[4];
    public final float[] weights = new float[4];
    public final int[] lowBins = new int[histogram.length / 2];
    public final int[] highBins = new int[histogram.length / 2];

    /** Decrement at index of minimum score. */
    public static void decrementMin(int[] counters, float[] scores) {
        int index = 0;
        float value = scores[0];
        for (int i = 1; i < counters.length; i++) {
            float score = scores[i];
            if (score < value) { value = score; index = i; }
        }
        counters[index]--;
    }

    /** Increment at index of maximum score. */
    public static void incrementMax(int[] counters, float[] scores) {
        int index = 0;
        float value = scores[0];
        for (int i = 1; i < counters.length; i++) {
            float score = scores[i];
            if (score > value) { value = score; index = i; }
        }
        counters[index]++;
    }

    /** Check whether the first two counts' share of the total is in range and no count is ten times the smallest. */
    public static boolean isBarcodeRatio(int[] counters) {
        int left = counters[0] + counters[1];
        float ratio = (float) left / (left + counters[2] + counters[3]);
        if (ratio < 0.7916667f || ratio > 0.89285713f) return false;
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int counter : counters) {
            if (counter > max) max = counter;
            if (counter < min) min = counter;
        }
        return max < min * 10;
    }
}
