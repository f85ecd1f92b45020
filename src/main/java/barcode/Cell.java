package barcode;

import com.google.zxing.ResultPoint;

/** zxing's ResultPoint under the name QrFinderDetector uses. */
public final class Cell extends ResultPoint {
    public Cell(float x, float y) {
        super(x, y);
    }
}
